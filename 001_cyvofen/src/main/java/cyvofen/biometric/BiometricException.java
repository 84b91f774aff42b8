/*
 * Turns the SDK's integer results into exceptions. checkError returns a non-negative result as it
 * is, looks a negative one up among the ExceptionCause codes, and throws what exception builds for
 * that cause. A negative code that matches no cause throws FailException. Every exception's
 * message is its cause's constant name, so getMessage reads, for example, "LICENSE_EXPIRED". Each
 * nested subclass fixes its own cause, so callers can catch one error alone or catch
 * BiometricException for most of them.
 */
package cyvofen.biometric;

/**
 * An error reported by the biometric SDK. Unchecked, since the SDK is called from
 * PrivilegedAction.run; each cause has a nested exception that callers may catch.
 */
public class BiometricException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The SDK's error codes: the native calls return them as negative results. */
	public enum ExceptionCause {
		/**
		 * Codes run from -1 down to -20 in declaration order, so each code equals -1 minus the
		 * constant's ordinal. BiometricExceptionTest derives its codes that way, so a new constant
		 * goes at the end with the next lower code.
		 */
		FAIL(-1),
		CAPTURE_ALREADY_STARTED(-2),
		CAPTURE_NOT_STARTED(-3),
		FEATURE_NOT_AVAILABLE_FOR_FREE(-4),
		FEATURE_NOT_LICENSED(-5),
		SCANNER_NOT_PLUGGED(-6),
		HTTP_CONNECTION_FAILED(-7),
		INVALID_LICENSE(-8),
		LICENSE_EXPIRED(-9),
		LICENSE_USERS_EXCEEDED(-10),
		NOT_LICENSED(-11),
		UNSUPPORTED_BIOMETRIC_MODALITY(-12),
		UNSUPPORTED_TEMPLATE_FORMAT(-13),
		INVALID_TEMPLATE(-14),
		CONVERTER_FAIL(-15),
		SAME_FORMAT(-16),
		INSUFFICIENT_MEMORY(-17),
		INVALID_FORMAT(-18),
		UNSUPPORTED_FORMAT(-19),
		NOT_SUPPORTED(-20);

		/**
		 * Compared with the SDK's result in checkError and read nowhere else in the class.
		 */
		private final int code;

		ExceptionCause(int code) {
			this.code = code;
		}
	}

	/**
	 * Public, so a cause can be thrown directly; the message is the constant's name and no cause
	 * is chained.
	 */
	public BiometricException(ExceptionCause cause) {
		super(cause.name());
	}

	/**
	 * Private: it is reached only through the subclasses that chain an underlying throwable,
	 * FailException and HttpConnectionFailedException.
	 */
	private BiometricException(ExceptionCause cause, Throwable throwable) {
		super(cause.name(), throwable);
	}

	/**
	 * Returns a result of the SDK as it is when it is not negative (match scores pass through
	 * here), and throws the exception of its error code otherwise.
	 */
	static int checkError(int code) {
		// Zero and positive results come back untouched, so 57 returns 57 and only negative values
		// are ever treated as errors.
		if (code >= 0)
			return code;
		// Linear scan over the causes: -9 stops at LICENSE_EXPIRED and throws
		// LicenseExpiredException.
		for (ExceptionCause cause : ExceptionCause.values())
			if (cause.code == code)
				throw exception(cause);
		// Reached only by a negative code outside -1 to -20, such as -1000, which is reported as a
		// generic failure.
		throw new FailException();
	}

	/**
	 * The return type is RuntimeException rather than BiometricException because NOT_SUPPORTED
	 * maps to the JDK's UnsupportedOperationException.
	 */
	private static RuntimeException exception(ExceptionCause cause) {
		switch (cause) {
		case CAPTURE_ALREADY_STARTED: return new CaptureAlreadyStartedException();
		case CAPTURE_NOT_STARTED: return new CaptureNotStartedException();
		case FEATURE_NOT_AVAILABLE_FOR_FREE: return new FeatureNotAvailableForFreeException();
		case FEATURE_NOT_LICENSED: return new FeatureNotLicensedException();
		case SCANNER_NOT_PLUGGED: return new ScannerNotPluggedException();
		// checkError has no underlying exception to hand over, so the chained cause is null here;
		// the public constructor also accepts a real one.
		case HTTP_CONNECTION_FAILED: return new HttpConnectionFailedException(null);
		case INVALID_LICENSE: return new InvalidLicenseException();
		case LICENSE_EXPIRED: return new LicenseExpiredException();
		case LICENSE_USERS_EXCEEDED: return new LicenseUsersExceededException();
		case NOT_LICENSED: return new NotLicensedException();
		case UNSUPPORTED_BIOMETRIC_MODALITY: return new UnsupportedBiometricModalityException();
		case UNSUPPORTED_TEMPLATE_FORMAT: return new UnsupportedTemplateFormatException();
		case INVALID_TEMPLATE: return new InvalidTemplateException();
		case CONVERTER_FAIL: return new ConverterFailException();
		case SAME_FORMAT: return new SameFormatException();
		case INSUFFICIENT_MEMORY: return new InsufficientMemoryException();
		case INVALID_FORMAT: return new InvalidFormatException();
		// UnsupportedOperationException is not a BiometricException, so a catch of
		// BiometricException alone does not stop a -20 result.
		case NOT_SUPPORTED: return new UnsupportedOperationException();
		case FAIL: return new FailException();
		// UNSUPPORTED_FORMAT has no case of its own and lands here, thrown as a plain
		// BiometricException with the message "UNSUPPORTED_FORMAT".
		default: return new BiometricException(cause);
		}
	}

	/**
	 * Subclass names are the cause name without underscores plus Exception. BiometricExceptionTest
	 * checks this for every cause except UNSUPPORTED_FORMAT.
	 */
	public static class CaptureAlreadyStartedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public CaptureAlreadyStartedException() { super(ExceptionCause.CAPTURE_ALREADY_STARTED); }
	}

	public static class CaptureNotStartedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public CaptureNotStartedException() { super(ExceptionCause.CAPTURE_NOT_STARTED); }
	}

	public static class FailException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public FailException() { super(ExceptionCause.FAIL); }
		/**
		 * Wraps an underlying throwable as a generic failure and keeps the message "FAIL".
		 */
		public FailException(Throwable cause) { super(ExceptionCause.FAIL, cause); }
	}

	public static class FeatureNotAvailableForFreeException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public FeatureNotAvailableForFreeException() { super(ExceptionCause.FEATURE_NOT_AVAILABLE_FOR_FREE); }
	}

	public static class FeatureNotLicensedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public FeatureNotLicensedException() { super(ExceptionCause.FEATURE_NOT_LICENSED); }
	}

	public static class ScannerNotPluggedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public ScannerNotPluggedException() { super(ExceptionCause.SCANNER_NOT_PLUGGED); }
	}

	public static class HttpConnectionFailedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		/**
		 * Chains the given exception, which may be null, while the message stays
		 * "HTTP_CONNECTION_FAILED".
		 */
		public HttpConnectionFailedException(Exception cause) { super(ExceptionCause.HTTP_CONNECTION_FAILED, cause); }
	}

	public static class InvalidLicenseException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public InvalidLicenseException() { super(ExceptionCause.INVALID_LICENSE); }
	}

	public static class LicenseExpiredException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public LicenseExpiredException() { super(ExceptionCause.LICENSE_EXPIRED); }
	}

	public static class LicenseUsersExceededException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public LicenseUsersExceededException() { super(ExceptionCause.LICENSE_USERS_EXCEEDED); }
	}

	public static class NotLicensedException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public NotLicensedException() { super(ExceptionCause.NOT_LICENSED); }
	}

	public static class UnsupportedBiometricModalityException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public UnsupportedBiometricModalityException() { super(ExceptionCause.UNSUPPORTED_BIOMETRIC_MODALITY); }
	}

	public static class UnsupportedTemplateFormatException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public UnsupportedTemplateFormatException() { super(ExceptionCause.UNSUPPORTED_TEMPLATE_FORMAT); }
	}

	public static class InvalidTemplateException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public InvalidTemplateException() { super(ExceptionCause.INVALID_TEMPLATE); }
	}

	public static class ConverterFailException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public ConverterFailException() { super(ExceptionCause.CONVERTER_FAIL); }
	}

	public static class SameFormatException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public SameFormatException() { super(ExceptionCause.SAME_FORMAT); }
	}

	public static class InsufficientMemoryException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public InsufficientMemoryException() { super(ExceptionCause.INSUFFICIENT_MEMORY); }
	}

	public static class InvalidFormatException extends BiometricException {
		private static final long serialVersionUID = 1L;
		public InvalidFormatException() { super(ExceptionCause.INVALID_FORMAT); }
	}
}
