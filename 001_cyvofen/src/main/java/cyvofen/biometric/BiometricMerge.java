/*
 * Wraps a native merge context: the constructor opens it for one modality, add feeds images into
 * it, getTemplate reads the merged template, and destroy releases it. Every native call runs
 * inside AccessController.doPrivileged. The handle is 0 until prepareMerge succeeds and goes back
 * to 0 after destroy; add and getTemplate then throw a FAIL BiometricException, while destroy just
 * returns.
 */
package cyvofen.biometric;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class BiometricMerge {
	private long nativeContext = 0L;

	public BiometricMerge(final BiometricModality biometricType)
			throws BiometricException.UnsupportedBiometricModalityException, BiometricException.FeatureNotLicensedException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				// One-element array used as an out parameter that the native call fills with the
				// context handle.
				long[] ptrContext = new long[1];

				BiometricException.checkError(Native.prepareMerge(ptrContext, biometricType.ordinal()));
				nativeContext = ptrContext[0];
				return null;
			}
		});

	}

	public synchronized void add(final BiometricImage image)
			throws BiometricException.UnsupportedBiometricModalityException, BiometricException.FeatureNotAvailableForFreeException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				if (nativeContext == 0L) {
					throw new BiometricException(BiometricException.ExceptionCause.FAIL);
				}

				BiometricException.checkError(
						Native.mergeImage(nativeContext, image.getBuffer(), image.getWidth(), image.getHeight(), image.getResolution(),
								image.getChannels(), image.getBiometricModality().ordinal(), image.getScannerType().ordinal()));
				return null;
			}
		});
	}

	public BiometricTemplate getTemplate() {
		return getTemplate(null);
	}

	public synchronized BiometricTemplate getTemplate(final String format)
			throws BiometricException.UnsupportedTemplateFormatException, BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException {
		return AccessController.doPrivileged(new PrivilegedAction<BiometricTemplate>() {
			public BiometricTemplate run() {
				if (nativeContext == 0L) {
					throw new BiometricException(BiometricException.ExceptionCause.FAIL);
				}
				byte[][] outTpt = new byte[1][];
				// Passed in an array so the native side can replace it; the value read back
				// afterwards becomes the template's format, and null from getTemplate() goes in as
				// is.
				String[] ptrFormat = {format};

				BiometricException.checkError(Native.getMergeResult(nativeContext, outTpt, ptrFormat));
				return new BiometricTemplate(outTpt[0], ptrFormat[0]);
			}
		});
	}

	public synchronized void destroy() {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				if (nativeContext == 0L) {
					return null;
				}
				BiometricException.checkError(Native.terminateMerge(nativeContext));
				// Zeroing the handle makes a second destroy, such as the one from finalize, skip
				// terminateMerge.
				nativeContext = 0L;
				return null;
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
	}
}
