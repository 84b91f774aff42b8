package cyvofen.biometric.samples.util;

import java.io.File;

import cyvofen.tupiloader.NativeLoader;

/**
 * Sets up where the SDK's native libraries are loaded from.
 */
public class LicenseHelper {

	/** When set, names the folder of the SDK's libraries on this machine, in place of the one asked for. */
	public static final String LIBRARIES_DIRECTORY_PROPERTY = "cyvofen.libraries.dir";

	public static void setLibrariesDirectory(String directory) {
		NativeLoader.setDirectory(new File(System.getProperty(LIBRARIES_DIRECTORY_PROPERTY, directory)).getAbsolutePath());
	}
}
