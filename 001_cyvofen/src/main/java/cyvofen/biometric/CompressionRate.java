package cyvofen.biometric;

/**
 * Predefined image compression rates
 */
public enum CompressionRate
{
	/**
	 * Low compression rate
	 */
	LOW(5),

	/**
	 * Default compression rate
	 */
	DEFAULT(15),

	/**
	 * High compression rate
	 */
	RATE_HIGH(25);

	CompressionRate(int r)
	{
		rate = r;
	}
	private int rate;

	/**
	 * Maps an ordinal, not a rate: getEnum(2) gives RATE_HIGH, while getEnum(15) is out of range
	 * and gives DEFAULT.
	 */
	protected static CompressionRate getEnum(int v)
	{
		if ((v < 0) || (v >= values().length))
			return DEFAULT;

		return values()[v];
	}
}
