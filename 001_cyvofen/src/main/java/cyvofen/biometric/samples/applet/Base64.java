package cyvofen.biometric.samples.applet;

/**
 * Base64 text of the templates the applets hand to the page, on java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
