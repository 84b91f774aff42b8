/*
 * Writes and reads images through BiometricImageIO. A PNG keeps its resolution and its one set
 * pixel. PNG and BMP files written without a resolution read as 500. The open dialog loads a PNG
 * named without a suffix.
 */
package cyvofen.biometric.samples.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import cyvofen.biometric.BiometricImage;

public class BiometricImageIOTest {

	static BiometricImage imagem(int resolution) {
		BufferedImage source = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
		// One pixel at (3, 4) is set to 200 on an all-zero image, so a read-back can be checked at
		// a single spot.
		source.getRaster().setSample(3, 4, 0, 200);
		return new BiometricImage(source, resolution);
	}

	@Test
	public void writeThenReadKeepsTheResolution() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BiometricImageIO.write(imagem(197), out, "png");
		BiometricImage lida = BiometricImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(197, lida.getResolution());
		assertEquals(40, lida.getWidth());
		assertEquals(200, lida.getRaster().getSample(3, 4, 0));
	}

	@Test
	public void aFileWithNoResolutionReadsAs500() throws Exception {
		for (String format : new String[] { "png", "bmp" }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY), format, out);
			assertEquals(format, 500, BiometricImageIO.read(new ByteArrayInputStream(out.toByteArray())).getResolution());
		}
	}

	/** The open dialog, under its "Any Image" filter, given a PNG file whose name has no suffix. */
	@Test
	public void theOpenDialogReadsAFileNamedWithNoSuffix() throws Exception {
		File file = File.createTempFile("imagem", "");
		try {
			BiometricImageIO.write(imagem(197), file, "png");
			BiometricImageIO dialog = new BiometricImageIO();
			// openUI blocks until the dialog closes, so it runs on another thread. Its checked
			// exceptions are rewrapped as unchecked, since a Supplier cannot throw them.
			CompletableFuture<BiometricImage> aberta = CompletableFuture.supplyAsync(() -> {
				try {
					return dialog.openUI(null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Polls until the dialog is up, or until openUI has already returned or failed, so a
			// dialog that never shows does not hang the loop.
			while (!dialog.isShowing() && !aberta.isDone())
				Thread.sleep(50);
			// Selects the file and approves it on the event thread, as a user would, which lets
			// openUI return the image.
			SwingUtilities.invokeAndWait(() -> {
				dialog.setSelectedFile(file);
				dialog.approveSelection();
			});
			assertEquals(200, aberta.get(10, TimeUnit.SECONDS).getRaster().getSample(3, 4, 0));
		} finally {
			file.delete();
		}
	}
}
