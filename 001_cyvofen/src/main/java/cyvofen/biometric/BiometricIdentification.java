package cyvofen.biometric;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Performs biometric identification (1:N). See {@link #match}.
 * <p>
 * Template data used for identification must be in one of the supported formats. Use {@link
 * BiometricTemplate} utility functions for format information and conversion functions.
 */
public final class BiometricIdentification {
	/**
	 * Identification query template.
	 */
	private BiometricTemplate queryTemplate;

	/**
	 * Identification context.
	 */
	private long nativeContext = 0L;

	/**
	 * Creates an identification object based on the specified query template.
	 *
	 * @param queryTemplate biometric template containing identification query.
	 * @throws BiometricException.UnsupportedTemplateFormatException If the template data contained in {@code queryTemplate} cannot
	 *                                                               be identified as supported biometric template.
	 * @throws BiometricException.FeatureNotLicensedException        If the user has insufficient licensing.
	 */
	public BiometricIdentification(final BiometricTemplate queryTemplate)
			throws BiometricException.UnsupportedTemplateFormatException, BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException {
		// The template is stored before the native context exists. getQueryTemplate returns it
		// only while that context is non-zero.
		this.queryTemplate = queryTemplate;
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				// Single-element out-parameter: the native call writes the new context handle into
				// slot 0.
				long[] ptrContext = new long[1];
				String fmt = queryTemplate.getFormat();
				// A null format is passed to the native call as an empty string.
				if (fmt == null) {
					fmt = "";
				}

				// If checkError throws, nativeContext is never assigned and stays 0L, so match and
				// getQueryTemplate then throw FAIL.
				BiometricException.checkError(Native.prepareIdentification(ptrContext, queryTemplate.getData(), fmt));
				nativeContext = ptrContext[0];
				return null;
			}
		});
	}

	/**
	 * Compares the query template against a template of a single person.
	 *
	 * @param galleryTemplate gallery biometric template.
	 * @return the result of the native identification for {@code galleryTemplate} against the query template.
	 * @throws BiometricException.UnsupportedTemplateFormatException If the template data contained in {@code galleryTemplate} cannot
	 *                                                               be identified as supported biometric template.
	 * @throws BiometricException.FeatureNotLicensedException        If the user has insufficient licensing.
	 */
	public synchronized int match(final BiometricTemplate galleryTemplate)
			throws BiometricException.UnsupportedTemplateFormatException, BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException, BiometricException.FeatureNotAvailableForFreeException {
		return AccessController.doPrivileged(new PrivilegedAction<Integer>() {
			public Integer run() {
				// A zero context means construction failed or destroy has already run.
				if (nativeContext == 0L) {
					throw new BiometricException(BiometricException.ExceptionCause.FAIL);
				}
				String fmt = galleryTemplate.getFormat();
				if (fmt == null) {
					fmt = "";
				}

				// The value checkError passes back is the match result returned to the caller.
				return BiometricException.checkError(Native.identify(nativeContext, galleryTemplate.getData(), fmt));
			}
		}).intValue();
	}

	/**
	 * After destroy, both fields are cleared, so this throws instead of returning null.
	 */
	public synchronized BiometricTemplate getQueryTemplate() {
		if (nativeContext == 0L) {
			throw new BiometricException(BiometricException.ExceptionCause.FAIL);
		}
		return queryTemplate;
	}

	/**
	 * Terminates the identification procedure and releases the resources allocated.
	 */
	public synchronized void destroy() {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				// Makes destroy idempotent, so finalize after an explicit destroy does nothing.
				if (nativeContext == 0L) {
					return null;
				}
				// Fields are cleared only after termination is checked. If checkError throws, the
				// handle is kept and a later destroy tries again.
				BiometricException.checkError(Native.terminateIdentification(nativeContext));
				queryTemplate = null;
				nativeContext = 0L;
				return null;
			}
		});
	}

	/**
	 * Releases the native context if the caller never called destroy.
	 */
	@Override
	protected void finalize() throws Throwable {
		destroy();
	}

}
