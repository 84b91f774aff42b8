package br.vallefen.pergamum.exemplos;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The applets started by the applet host example with no reader plugged in (FINGER_IMAGE unset). */
public class AppletHostTest {

	/** Runs the host on an applet, with the given calls on its standard input; gives its output lines. */
	static List<String> host(String applet, String chamadas) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Djna.library.path=" + System.getProperty("jna.library.path"),
				AppletHost.class.getName(), applet);
		pb.environment().remove("FINGER_IMAGE");
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(chamadas.getBytes(StandardCharsets.UTF_8));
		}
		String saida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return Arrays.asList(saida.split("\\R"));
	}

	@Test
	public void nitgenSemLeitorConectado() throws Exception {
		assertEquals(Arrays.asList("261", "null", "261", "Atenção: erro na captura da digital. Tempo esgotado!"),
				host("br.vallefen.pergamum.biometria.NitgenApplet", "getCodErro\ngetTemplate\ngetCodErro\ngetMensagemErro 515\n"));
	}

	@Test
	public void supremaSemLeitorConectado() throws Exception {
		assertEquals(Arrays.asList("null", "1000", "Nenhum leitor encontrado."),
				host("br.vallefen.pergamum.biometria.SupremaBioMiniApplet", "getTemplate\ngetCodErro\ngetMensagemErro 1000\n"));
	}
}
