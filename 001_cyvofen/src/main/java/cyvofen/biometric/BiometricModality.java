package cyvofen.biometric;

/**
 * Identifies a biometric modality to be used by the SDK.
 * <p>
 * Defines fingerprint, iris, face, etc...
 */
public enum BiometricModality {
	/** Unidentified biometric modality. */
	UNKNOWN,
	/** Fingerprint modality. */
	FINGERPRINT,
	/** Face modality. */
	FACE,
	/** Veins modality. */
	VEINS,
	/** Iris modality. */
	IRIS;

	/**
	 * Constructs a BiometricModality object from given integer value. If the value doesn't equal one of biometricModality IDs,
	 * returns UNKNOWN biometricModality.
	 *
	 * @param i The integer value of BiometricModality object.
	 * @return BiometricModality object .
	 */
	protected static BiometricModality getEnum(int i) {
		// Codes are ordinals: i maps to values()[i], so reordering the constants changes stored
		// and native codes. Negative or out-of-range codes, such as 7, give UNKNOWN.
		if (i < 0 || i >= BiometricModality.values().length) {
			return BiometricModality.UNKNOWN;
		} else {
			return BiometricModality.values()[i];
		}
	}

}
