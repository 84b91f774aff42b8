package cyvofen.biometric;

/**
 * Predefined biometric image formats
 */
public enum ImageFormat
{
	/**
	 * Unspecified image format
	 */
	UNKNOWN,

	/**
	 * Raw uncompressed image format
	 */
	RAW,

	/**
	 * Bitmap image format
	 */
	BMP,

	/**
	 * Wavelet scalar quantization compressed image format
	 */
	WSQ,

	/**
	 * ISO/IEC 19794-4 image format
	 */
	ISO19794_4,

	/**
	 * JPEG image format
	 */
	JPEG,

	/**
	 * TIFF image format
	 */
	TIFF,

	/**
	 * PNG image format
	 */
	PNG,

	/**
	 * GIF image format
	 */
	GIF;

	/**
	 * Maps an ordinal to a constant, so the order of constants matters. Values outside 0..8,
	 * including negatives, give UNKNOWN.
	 */
	protected static ImageFormat getEnum(int v)
	{
		if ((v < 0) || (v >= values().length))
			return UNKNOWN;

		return values()[v];
	}
}
