/*
 * Checks BiometricImage conversions to RAW and BMP, saving and loading a BMP, and Java
 * serialization of grey and colour images. Also checks where JBiometricPanel paints an image in
 * each display mode. The SDK's libraries are loaded once per class from the cyvofen.libraries.dir
 * property.
 */
package cyvofen.biometric;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import cyvofen.biometric.samples.util.BiometricImageIO;
import cyvofen.biometric.samples.util.LicenseHelper;

public class BiometricImageTest {

	@BeforeClass
	public static void loadSdk() {
		LicenseHelper.setLibrariesDirectory(System.getProperty("cyvofen.libraries.dir"));
	}

	static BiometricImage gradient() {
		BufferedImage source = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 30; x++)
				source.getRaster().setSample(x, y, 0, 4 * x + y);
		return new BiometricImage(source, 197);
	}

	@Test
	public void imagesAreConvertedSavedAndLoadedBack() throws Exception {
		BiometricImage image = gradient();
		// Conversion to RAW keeps the pixel bytes as they were.
		assertArrayEquals(image.getBuffer(), BiometricImage.convertImage(image, ImageFormat.RAW).getImageBuffer());
		BiometricImage face = gradient();
		face.setBiometricModality(BiometricModality.FACE);
		// The conversion must leave the source image's modality at FACE.
		BiometricImage.convertImage(face, ImageFormat.RAW);
		assertEquals(BiometricModality.FACE, face.getBiometricModality());

		BiometricImage bmp = BiometricImage.convertImage(image, ImageFormat.BMP);
		assertEquals(ImageFormat.BMP, bmp.getImageFormat());
		File file = File.createTempFile("imagem", ".bmp");
		try {
			BiometricImage.saveBiometricImage(bmp, file.getPath());
			BiometricImage loaded = BiometricImage.loadImageFromFile(file.getPath(), 500);
			assertEquals(30, loaded.getWidth());
			assertEquals(20, loaded.getHeight());
			// The file's own 197 comes back, not the 500 passed to loadImageFromFile.
			assertEquals(197, loaded.getResolution());
			assertArrayEquals(image.getBuffer(), loaded.getBuffer());
			assertEquals(197, BiometricImageIO.read(file).getResolution());

			Files.write(file.toPath(), "not an image".getBytes());
			// Text in place of the bitmap makes the load throw InvalidFormatException, which the
			// catch below takes as the pass.
			BiometricImage.loadImageFromFile(file.getPath(), 500);
			fail();
		} catch (BiometricException.InvalidFormatException e) {
			// only BMP files are loaded
		} finally {
			file.delete();
		}
	}

	static BiometricImage serializedAndBack(BiometricImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(image);
		return (BiometricImage) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
	}

	@Test
	public void serializationKeepsPixelsAndProperties() throws Exception {
		BiometricImage image = gradient();
		image.setScannerType(BiometricScannerType.SWIPE);
		BiometricImage back = serializedAndBack(image);
		assertArrayEquals(image.getBuffer(), back.getBuffer());
		assertEquals(197, back.getResolution());
		assertEquals(BiometricScannerType.SWIPE, back.getScannerType());
		assertEquals(BiometricModality.FINGERPRINT, back.getBiometricModality());

		// The 36 is 4 × 3 pixels times the 3 passed after the resolution, the buffer length
		// checked after the round trip.
		BiometricImage color = new BiometricImage(4, 3, 197, 3, BiometricModality.FACE, BiometricScannerType.UNKNOWN,
				ImageFormat.RAW, 36, CompressionRate.DEFAULT, FingerQuality.UNKNOWN);
		color.setRGB(1, 2, 0xFF123456);
		back = serializedAndBack(color);
		assertEquals(36, back.getBuffer().length);
		assertEquals(0xFF123456, back.getRGB(1, 2));
	}

	/** A black 64 x 64 image in a white 200 x 100 panel: is the pixel at (x, 50) drawn? */
	static boolean drawn(JBiometricPanel.DisplayMode mode, int x) {
		JBiometricPanel panel = new JBiometricPanel(mode);
		panel.setBackground(Color.WHITE);
		panel.setImage(new BiometricImage(new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY), 500));
		panel.setSize(200, 100);
		BufferedImage canvas = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// Paints straight into an off-screen canvas, so no window is shown. The image is black
		// because a new grey BufferedImage is all zeros.
		panel.paintComponent(canvas.createGraphics());
		return canvas.getRGB(x, 50) == Color.BLACK.getRGB();
	}

	@Test
	public void thePanelShowsTheImageInEachDisplayMode() {
		// Centred, the 64-pixel image spans x 68 to 131 of 200, since (200 − 64) / 2 = 68. So x
		// 100 is black and x 60 is the white background.
		assertTrue(drawn(JBiometricPanel.DisplayMode.CENTER, 100) && !drawn(JBiometricPanel.DisplayMode.CENTER, 60));
		assertTrue(drawn(JBiometricPanel.DisplayMode.STRECH, 2));
		// Scaled to the 100-pixel height, the image would be 100 wide and centred over x 50 to
		// 149. That fits black at 60 and white at 40.
		assertTrue(drawn(JBiometricPanel.DisplayMode.STRECH_PROPORTIONAL, 60)
				&& !drawn(JBiometricPanel.DisplayMode.STRECH_PROPORTIONAL, 40));
		// Scaled to cover the width, the image reaches the left edge, so x 2 is black.
		assertTrue(drawn(JBiometricPanel.DisplayMode.STRECH_PROPORTIONAL_CLIP, 2));
	}
}
