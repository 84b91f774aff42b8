/*
 * Runs checkError on 0 and 57, which come back unchanged, on every cause's code, and on -1000,
 * which must throw FailException.
 */
package cyvofen.biometric;

import static org.junit.Assert.*;

import org.junit.Test;

public class BiometricExceptionTest {

	@Test
	public void checkErrorPassesResultsAndThrowsTheExceptionOfEachCode() {
		assertEquals(0, BiometricException.checkError(0));
		assertEquals(57, BiometricException.checkError(57));
		for (BiometricException.ExceptionCause cause : BiometricException.ExceptionCause.values()) {
			try {
				// Relies on the codes running -1, -2 and so on in ordinal order.
				BiometricException.checkError(-1 - cause.ordinal());
				fail(cause + " threw nothing");
			} catch (UnsupportedOperationException e) {
				assertEquals(BiometricException.ExceptionCause.NOT_SUPPORTED, cause);
			} catch (BiometricException e) {
				assertEquals(cause.name(), e.getMessage());
				// For LICENSE_EXPIRED this builds LICENSEEXPIREDEXCEPTION, the upper-cased simple
				// name of LicenseExpiredException.
				String expected = cause.name().replace("_", "") + "EXCEPTION";
				if (cause != BiometricException.ExceptionCause.UNSUPPORTED_FORMAT)
					assertEquals(expected, e.getClass().getSimpleName().toUpperCase());
			}
		}
		try {
			BiometricException.checkError(-1000);
			fail();
		} catch (BiometricException.FailException e) {
			// an unknown code is a failure
		}
	}
}
