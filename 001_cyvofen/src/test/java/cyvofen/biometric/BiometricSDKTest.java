/*
 * Calls BiometricSDK for its version and for licence installation: with no server configured,
 * against a closed port, and against a local licence server. Then runs capture, extraction,
 * matching, identification and merging, each of which must throw FeatureNotLicensedException while
 * no licence is installed.
 */
package cyvofen.biometric;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

import cyvofen.biometric.samples.util.LicenseHelper;

/** The SDK through its stand-in library: version, licence, and what the licence keeps closed. */
public class BiometricSDKTest {

	static final String KEY = "YOUR-SDK-LICENSE-KEY";

	@BeforeClass
	public static void loadSdk() {
		LicenseHelper.setLibrariesDirectory(System.getProperty("cyvofen.libraries.dir"));
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed again so a server can bind it
		// later.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void versionIsReadFromTheSdk() {
		BiometricSDK.Version version = BiometricSDK.getVersion();
		assertArrayEquals(new int[] { 1, 0, 0, 1 }, version.getVersionNumbers());
		assertEquals("Biometric SDK stand-in", version.getLibraryName());
		assertTrue(version.getBuildDate().get(GregorianCalendar.YEAR) >= 2024);
	}

	@Test
	public void everyLicenceIsRefused() throws Exception {
		try {
			// InstallLicense rejects the key with InvalidLicenseException before any server is
			// configured, and no licence is left installed.
			BiometricSDK.InstallLicense(KEY);
			fail();
		} catch (BiometricException.InvalidLicenseException e) {
			// offline
		}
		assertNull(BiometricSDK.getLicense());

		int port = freePort();
		// The property stays set for the rest of the JVM run. Nothing listens on the port yet, so
		// installLicense fails to connect.
		System.setProperty("cyvofen.license.server", "127.0.0.1:" + port);
		try {
			BiometricSDK.installLicense(KEY);
			fail();
		} catch (BiometricException.HttpConnectionFailedException e) {
			// no licence server
		}
		// Serves the script from a path relative to the working directory, on the port the
		// previous step found closed.
		Process server = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "../stubs/php/licenca/index.php").start();
		try {
			// Waits up to 100 × 100 ms, about ten seconds, for the server to accept a connection
			// before asking it for the licence.
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			BiometricSDK.installLicense(KEY);
			fail();
		} catch (BiometricException.InvalidLicenseException e) {
			// the licence server refused it
		} finally {
			server.destroy();
		}
	}

	@Test(expected = BiometricException.FeatureNotLicensedException.class)
	public void captureNeedsALicence() throws Exception {
		BiometricSDK.synchronousCapture(100);
	}

	@Test
	public void extractionMatchingIdentificationAndMergeNeedALicence() {
		BiometricImage image = new BiometricImage(new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_GRAY), 500);
		BiometricTemplate template = new BiometricTemplate(BiometricTemplateTest.iso(), "ISO");
		Runnable[] calls = { () -> new BiometricTemplate(image), () -> template.match(template), () -> template.identify(),
				() -> new BiometricTemplate(Arrays.asList(image, image)) };
		for (Runnable call : calls) {
			try {
				call.run();
				fail();
			} catch (BiometricException.FeatureNotLicensedException e) {
				// behind the licence
			}
		}
	}
}
