/*
 * Maps an integer to a scanner type by its ordinal position.
 */
package cyvofen.biometric;

public enum BiometricScannerType {
	UNKNOWN,
	PHOTO,
	ROLLED,
	SWIPE;
	protected static BiometricScannerType getEnum(int v) {
		// Negative or too-large values give UNKNOWN; for example, 2 gives ROLLED.
		if (v >= 0 && v < BiometricScannerType.values().length) return BiometricScannerType.values()[v];
		return UNKNOWN;
	}
}
