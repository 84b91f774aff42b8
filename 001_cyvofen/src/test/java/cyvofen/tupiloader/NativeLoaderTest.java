/*
 * Checks NativeLoader's platform names against os.name and os.arch. The OS must come back as
 * Windows, Linux or null, and the architecture as x64, arm64 or, for anything else, x86.
 */
package cyvofen.tupiloader;

import static org.junit.Assert.*;

import org.junit.Test;

public class NativeLoaderTest {

	@Test
	public void namesThisMachinesPlatform() {
		String os = System.getProperty("os.name").toLowerCase();
		assertEquals(os.startsWith("windows") ? "Windows" : os.startsWith("linux") ? "Linux" : null, NativeLoader.getCurrentOS());
		String arch = System.getProperty("os.arch");
		assertEquals(arch.equals("amd64") || arch.equals("x86_64") ? "x64" : arch.equals("aarch64") ? "arm64" : "x86",
				NativeLoader.getCurrentArch());
	}
}
