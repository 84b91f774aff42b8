/*
 * Builds 64 x 64 binary PGM test images pixel by pixel from a formula and writes them to the
 * FINGER_IMAGE path. retira deletes that file to lift the finger, and status finds an applet's
 * status text.
 */
package br.vallefen.pergamum.biometria;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.IntBinaryOperator;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Puts test finger images (binary PGM) on the simulated reader, the file named by FINGER_IMAGE. */
public class Digitais {

	static final Path LEITOR = Paths.get(System.getenv("FINGER_IMAGE"));

	public static void dedoA() throws IOException {
		coloca((x, y) -> (int) (128 + 100 * Math.sin(x / 6.0) * Math.cos(y / 9.0)));
	}

	public static void dedoB() throws IOException {
		coloca((x, y) -> (int) (128 + 100 * Math.cos((x - 2 * y) / 7.0)));
	}

	/** A flat, low-contrast image. */
	public static void dedoPlano() throws IOException {
		coloca((x, y) -> 128 + (x + y) % 3);
	}

	public static void retira() throws IOException {
		Files.deleteIfExists(LEITOR);
	}

	static void coloca(IntBinaryOperator pixel) throws IOException {
		byte[] cabecalho = "P5\n64 64\n255\n".getBytes();
		byte[] imagem = new byte[cabecalho.length + 64 * 64];
		System.arraycopy(cabecalho, 0, imagem, 0, cabecalho.length);
		for (int i = 0; i < 64 * 64; i++)
			imagem[cabecalho.length + i] = (byte) pixel.applyAsInt(i % 64, i / 64);
		Files.createDirectories(LEITOR.getParent());
		Files.write(LEITOR, imagem);
	}

	/** The text of an applet's status area. */
	public static String status(Container applet) {
		for (Component filho : applet.getComponents()) {
			if (filho instanceof JScrollPane)
				return ((JTextArea) ((JScrollPane) filho).getViewport().getView()).getText();
			String texto = filho instanceof Container ? status((Container) filho) : null;
			if (texto != null)
				return texto;
		}
		return null;
	}
}
