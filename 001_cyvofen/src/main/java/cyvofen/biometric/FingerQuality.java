package cyvofen.biometric;

/**
 * Predefined finger image quality ranges
 */
public enum FingerQuality
{
	/**
	 * Finger image quality unknown
	 */
	UNKNOWN,

	/**
	 * Very low finger image quality
	 */
	VERY_LOW,

	/**
	 * Low finger image quality
	 */
	LOW,

	/**
	 * Medium finger image quality
	 */
	MEDIUM,

	/**
	 * High finger image quality
	 */
	HIGH,

	/**
	 * Very high finger image quality
	 */
	VERY_HIGH;

	/**
	 * Maps an ordinal to a constant, so reordering constants changes the mapping. Any value
	 * outside 0..5 gives UNKNOWN.
	 */
	protected static FingerQuality getEnum(int v)
	{
		if ((v < 0) || (v >= values().length))
			return UNKNOWN;

		return values()[v];
	}
}
