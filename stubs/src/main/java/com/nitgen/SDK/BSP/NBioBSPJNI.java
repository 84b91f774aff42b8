/*
 * Simulates a Nitgen reader for NitgenApplet from the FINGER_IMAGE file. EnumerateDevice and
 * OpenDevice see a device only while that variable is set, and OpenDevice also needs name 1 and
 * instance 0. Capture needs an open device and reduces the image to a 256-byte grid, whose text
 * FIR is its URL-safe, unpadded Base64. Verify captures again and reports a match when the
 * correlation reaches 0.8. Each call stores its code in erro, which IsErrorOccured and
 * GetErrorCode then report.
 */
package com.nitgen.SDK.BSP;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Base64;

import sun.misc.Unsafe;

/**
 * Stand-in for the Nitgen reader's SDK (a device), with only the members NitgenApplet calls.
 * <p>
 * The finger on the simulated reader is the binary PGM (P5) file named by the environment variable
 * FINGER_IMAGE: unset, no reader is plugged in; set but missing, a reader with no finger on it, so
 * a capture times out (error 515). A FIR is computed from the image's pixels: the image divided in
 * 16 x 16 cells, one byte of normalized brightness each; two FIRs match when they correlate.
 */
public class NBioBSPJNI {

	static final int ERRO_HANDLE_INVALIDO = 0x0101;
	static final int ERRO_DISPOSITIVO_INVALIDO = 0x0103;
	static final int ERRO_DISPOSITIVO_NAO_ABERTO = 0x0104;
	static final int ERRO_FIR_INVALIDO = 0x0108;
	static final int ERRO_IMAGEM_INVALIDA = 0x0109;
	static final int ERRO_TEMPO_ESGOTADO = 0x0203;

	static final short DISPOSITIVO = 1;
	static final int GRADE = 16;
	static final double LIMIAR = 0.8;

	private int erro;
	private short dispositivoAberto;

	public class FIR_HANDLE {
		byte[] dados;

		public void dispose() {
			dados = null;
		}
	}

	public class FIR_TEXTENCODE {
		public String TextFIR;
	}

	public class FIR {
	}

	public class INPUT_FIR {
		FIR_TEXTENCODE texto;

		public void SetTextFIR(FIR_TEXTENCODE texto) {
			this.texto = texto;
		}
	}

	public class FIR_PAYLOAD {
	}

	public class DEVICE_INFO {
		public short NameID;
		public short Instance;
	}

	public class DEVICE_ENUM_INFO {
		public int DeviceCount;
		public DEVICE_INFO[] DeviceInfo;
	}

	private int resultado(int codigo) {
		erro = codigo;
		return codigo;
	}

	public boolean IsErrorOccured() {
		return erro != 0;
	}

	public int GetErrorCode() {
		return erro;
	}

	public int EnumerateDevice(DEVICE_ENUM_INFO info) {
		boolean conectado = System.getenv("FINGER_IMAGE") != null;
		info.DeviceCount = conectado ? 1 : 0;
		info.DeviceInfo = new DEVICE_INFO[info.DeviceCount];
		if (conectado) {
			info.DeviceInfo[0] = new DEVICE_INFO();
			info.DeviceInfo[0].NameID = DISPOSITIVO;
		}
		return resultado(0);
	}

	public int OpenDevice(short nameId, short instance) {
		if (nameId != DISPOSITIVO || instance != 0 || System.getenv("FINGER_IMAGE") == null)
			return resultado(ERRO_DISPOSITIVO_INVALIDO);
		dispositivoAberto = nameId;
		return resultado(0);
	}

	public short GetOpenedDeviceID() {
		return dispositivoAberto;
	}

	public int CloseDevice(short nameId) {
		if (nameId == 0 || nameId != dispositivoAberto)
			return resultado(ERRO_DISPOSITIVO_NAO_ABERTO);
		dispositivoAberto = 0;
		return resultado(0);
	}

	public int CloseDevice() {
		return CloseDevice(dispositivoAberto);
	}

	public void dispose() {
		dispositivoAberto = 0;
	}

	public int Enroll(FIR_HANDLE handle, FIR_PAYLOAD payload) {
		return Capture(handle);
	}

	public int Capture(FIR_HANDLE handle) {
		if (dispositivoAberto == 0)
			return resultado(ERRO_DISPOSITIVO_NAO_ABERTO);
		try {
			handle.dados = lerDigital();
			return resultado(0);
		} catch (FileNotFoundException e) {
			return resultado(ERRO_TEMPO_ESGOTADO);
		} catch (IOException e) {
			return resultado(ERRO_IMAGEM_INVALIDA);
		}
	}

	public int GetTextFIRFromHandle(FIR_HANDLE handle, FIR_TEXTENCODE texto) {
		if (handle.dados == null)
			return resultado(ERRO_HANDLE_INVALIDO);
		texto.TextFIR = Base64.getUrlEncoder().withoutPadding().encodeToString(handle.dados);
		return resultado(0);
	}

	public int GetFIRFromHandle(FIR_HANDLE handle, FIR fir) {
		return resultado(handle.dados == null ? ERRO_HANDLE_INVALIDO : 0);
	}

	/** As the SDK's native side does, writes the result into the given Boolean object itself. */
	public int Verify(INPUT_FIR entrada, Boolean resultado, FIR_PAYLOAD payload) {
		byte[] guardado;
		try {
			guardado = Base64.getUrlDecoder().decode(entrada.texto.TextFIR.trim());
		} catch (RuntimeException e) {
			guardado = null;
		}
		if (guardado == null || guardado.length != GRADE * GRADE)
			return resultado(ERRO_FIR_INVALIDO);
		FIR_HANDLE lido = new FIR_HANDLE();
		if (Capture(lido) != 0)
			return erro;
		escrever(resultado, correlacao(guardado, lido.dados) >= LIMIAR);
		return resultado(0);
	}

	private static void escrever(Boolean alvo, boolean valor) {
		try {
			Field campo = Unsafe.class.getDeclaredField("theUnsafe");
			campo.setAccessible(true);
			Unsafe unsafe = (Unsafe) campo.get(null);
			unsafe.putBoolean(alvo, unsafe.objectFieldOffset(Boolean.class.getDeclaredField("value")), valor);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the PGM image on the reader into its grid of normalized cell brightness. */
	private static byte[] lerDigital() throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(System.getenv("FINGER_IMAGE")))) {
			if (in.read() != 'P' || in.read() != '5')
				throw new IOException("not a binary PGM image");
			int largura = numero(in), altura = numero(in), maximo = numero(in);
			if (largura < GRADE || altura < GRADE || maximo <= 0 || maximo > 255)
				throw new IOException("unsupported PGM image");
			byte[] pixels = new byte[largura * altura];
			in.readFully(pixels);
			double[] celulas = new double[GRADE * GRADE];
			double soma = 0, soma2 = 0;
			for (int i = 0; i < celulas.length; i++) {
				int gx = i % GRADE, gy = i / GRADE, n = 0;
				for (int y = gy * altura / GRADE; y < (gy + 1) * altura / GRADE; y++)
					for (int x = gx * largura / GRADE; x < (gx + 1) * largura / GRADE; x++, n++)
						celulas[i] += pixels[y * largura + x] & 0xFF;
				celulas[i] /= n;
				soma += celulas[i];
				soma2 += celulas[i] * celulas[i];
			}
			double media = soma / celulas.length;
			double desvio = Math.sqrt(Math.max(soma2 / celulas.length - media * media, 0));
			byte[] dados = new byte[celulas.length];
			for (int i = 0; i < dados.length; i++) {
				double v = desvio > 0 ? 128 + 40 * (celulas[i] - media) / desvio : 128;
				dados[i] = (byte) Math.min(Math.max(v, 0), 255);
			}
			return dados;
		}
	}

	/** Reads one number of a PGM header, after its white space and comments. */
	private static int numero(DataInputStream in) throws IOException {
		int c = in.read();
		while (c == '#' || Character.isWhitespace(c)) {
			if (c == '#')
				while (c != '\n' && c != -1)
					c = in.read();
			c = in.read();
		}
		int n = 0;
		for (; c >= '0' && c <= '9'; c = in.read())
			n = n * 10 + c - '0';
		return n;
	}

	private static double correlacao(byte[] a, byte[] b) {
		double ab = 0, aa = 0, bb = 0;
		for (int i = 0; i < a.length; i++) {
			double x = (a[i] & 0xFF) - 128, y = (b[i] & 0xFF) - 128;
			ab += x * y;
			aa += x * x;
			bb += y * y;
		}
		return aa > 0 && bb > 0 ? ab / Math.sqrt(aa * bb) : 0;
	}
}
