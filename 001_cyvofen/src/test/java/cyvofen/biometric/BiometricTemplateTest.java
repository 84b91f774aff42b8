/*
 * Builds a small ISO record by hand and checks how templates guess and convert their format. Also
 * checks which inputs are refused with which exception, and how BiometricTemplateStruct and
 * JBiometricPanel read the minutiae back.
 */
package cyvofen.biometric;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

import cyvofen.biometric.samples.util.LicenseHelper;

/** Template formats and minutiae, done by the SDK stand-in without a licence. */
public class BiometricTemplateTest {

	@BeforeClass
	public static void loadSdk() {
		LicenseHelper.setLibrariesDirectory(System.getProperty("cyvofen.libraries.dir"));
	}

	/**
	 * An ISO/IEC 19794-2 record of a 64 x 64 image and two views: the first holds a ridge ending, a
	 * bifurcation and an extended data block of 4 bytes, the second a ridge ending.
	 */
	static byte[] iso() {
		ByteBuffer b = ByteBuffer.allocate(58);
		// The length 58 matches the buffer. It holds a 24-byte header, two 4-byte view headers and
		// three 6-byte minutiae. Then come a 2-byte length with 4 bytes of extended data, and a
		// closing 2-byte zero length.
		b.put("FMR\0 20\0".getBytes()).putInt(58).putShort((short) 0).putShort((short) 64).putShort((short) 64);
		b.putShort((short) 197).putShort((short) 197).put((byte) 2).put((byte) 0);
		b.put((byte) 1).put((byte) 0).put((byte) 80).put((byte) 2);
		b.putShort((short) (1 << 14 | 32)).putShort((short) 32).put((byte) 64).put((byte) 60);
		// The type sits in the top two bits above x, so 2 << 14 | 10 reads back as type 2 at x 10.
		// The angle byte 192 reads as 270 degrees, since 192 × 360 / 256 = 270.
		b.putShort((short) (2 << 14 | 10)).putShort((short) 50).put((byte) 192).put((byte) 60);
		b.putShort((short) 4).putInt(0x00010000);
		b.put((byte) 2).put((byte) 0).put((byte) 80).put((byte) 1);
		b.putShort((short) (1 << 14 | 20)).putShort((short) 40).put((byte) 0).put((byte) 60);
		return b.putShort((short) 0).array();
	}

	@Test
	public void formatsAreGuessedAndConverted() {
		BiometricTemplate raw = new BiometricTemplate(iso());
		assertEquals("ISO", raw.guessFormat());

		// The prefix before the colon names the encoding: the data becomes the Base64 text of the
		// record. guessFormat recognises that text again on its own.
		BiometricTemplate base64 = raw.convert("Base64:ISO");
		assertEquals("Base64:ISO", base64.getFormat());
		assertEquals(java.util.Base64.getEncoder().encodeToString(iso()), new String(base64.getData()));
		assertEquals("Base64:ISO", new BiometricTemplate(base64.getData()).guessFormat());

		// An empty name after the colon keeps the inner ISO, so the result is "Hex:ISO".
		BiometricTemplate hex = base64.convert("Hex:");
		assertEquals("Hex:ISO", hex.getFormat());
		assertEquals("Hex:ISO", new BiometricTemplate(hex.getData()).guessFormat());
		assertArrayEquals(iso(), hex.convert("ISO").getData());
	}

	@Test
	public void whatIsNoIsoRecordIsRefused() {
		// Cut at 30 bytes: the 24-byte header, the first view header and two bytes of its first
		// minutia.
		byte[] truncated = java.util.Arrays.copyOf(iso(), 30);
		for (byte[] data : new byte[][] { "not a template".getBytes(), truncated }) {
			try {
				new BiometricTemplate(data).guessFormat();
				fail();
			} catch (BiometricException.UnsupportedTemplateFormatException e) {
				// unsupported
			}
		}
		try {
			// With the format given, the cut record is refused as an invalid template rather than
			// as an unsupported format.
			new BiometricTemplate(truncated, "ISO").convert("Hex:ISO");
			fail();
		} catch (BiometricException.InvalidTemplateException e) {
			// not a whole record
		}
		try {
			new BiometricTemplate(iso(), "ISO").convert("ANSI");
			fail();
		} catch (BiometricException.UnsupportedTemplateFormatException e) {
			// only ISO records
		}
	}

	@Test
	public void minutiaeComeAsJsonAndAreDrawnOverTheImage() {
		BiometricTemplate template = new BiometricTemplate(iso()).convert("Base64:ISO");
		// One struct per view, two here.
		BiometricTemplateStruct[] structs = BiometricTemplateStruct.create(template);
		assertEquals(2, structs.length);
		// get(1) is the second minutia of the first view, the one packed as type 2 at (10, 50).
		BiometricTemplateStruct.Minutia m = structs[0].minutiae.get(1);
		assertEquals(10, m.x);
		assertEquals(50, m.y);
		assertEquals(270, m.angle);
		assertEquals(2, m.type);
		m = structs[1].minutiae.get(0);
		assertEquals(20, m.x);
		assertEquals(40, m.y);

		JBiometricPanel panel = new JBiometricPanel(JBiometricPanel.DisplayMode.CENTER);
		panel.setImage(new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY));
		panel.setTemplate(template);
		panel.setSize(64, 64);
		BufferedImage canvas = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		panel.paintComponent(canvas.createGraphics());
		boolean yellow = false, green = false;
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				Color c = new Color(canvas.getRGB(x, y));
				// Looks for any bright yellow and any bright green pixel. Both must appear over
				// the black image once the template is set.
				yellow |= c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 50;
				green |= c.getRed() < 50 && c.getGreen() > 200 && c.getBlue() < 50;
			}
		assertTrue(yellow && green);
	}
}
