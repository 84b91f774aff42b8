package cyvofen.biometric;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collection;

/**
 * This class encapsulates a biometric template.
 */
public class BiometricTemplate implements Serializable
{
	private static final long serialVersionUID = 6501139658403990141L;

	/** Format specifier for Base64 templates */
	public static final String FORMAT_PREFIX_BASE64 = "Base64:";
	/** Format specifier for human-readable hex templates */
	public static final String FORMAT_PREFIX_HEX = "Hex:";

	/** Format specifier for ISO templates */
	public static final String FORMAT_ISO = "ISO";
	/** Format specifier for ANSI templates */
	public static final String FORMAT_ANSI = "ANSI";
	/** Format specifier for ANSI 2007 templates */
	public static final String FORMAT_ANSI07 = "ANSI07";
	/** Format specifier for Cyvofen templates */
	public static final String FORMAT_CYVOFEN = "Cyvofen";
	/** Format specifier for compact Cyvofen templates */
	public static final String FORMAT_CYVOFEN_COMPACT = "CyvofenCompact";
	/** Format specifier for legacy Cyvofen templates */
	public static final String FORMAT_CYVOFEN_LEGACY = "CyvofenLegacy";
	/** Format specifier for Griaule templates */
	public static final String FORMAT_GRIAULE = "Griaule";

	/** This enum lists supported template formats */
	public static enum TemplateFormat
	{
		/**
		 * The ordinal of each constant is passed to the native extractor, so reordering or
		 * inserting constants changes which format is requested.
		 */
		FORMAT_UNKNOWN,
		FORMAT_CYVOFEN,
		FORMAT_ISO,
		FORMAT_ANSI,
		FORMAT_XYT_BOZORTH,
		FORMAT_BASE16,
		FORMAT_BASE64,
		FORMAT_JSON
	}

	private final String format;

	private final byte[] data;

	/**
	 * Creates a biometric template from data
	 * @param data The template data
	 */
	public BiometricTemplate(byte[] data)
	{
		this(data, null);
	}

	/**
	 * Creates a biometric template from data
	 * @param data The template data
	 * @param format The template format, may be null
	 */
	public BiometricTemplate(byte[] data, String format)
	{
		this.data = data;
		this.format = format;
	}

	/**
	 * Creates a biometric template from an image
	 * @param image The biometric image
	 */
	public BiometricTemplate(BiometricImage image)
			throws BiometricException.UnsupportedBiometricModalityException,
			BiometricException.FeatureNotLicensedException,
			BiometricException.FeatureNotAvailableForFreeException
	{
		this(image, null);
	}

	/**
	 * Creates a biometric template from an image
	 * @param image The biometric image
	 * @param format The template format
	 */
	public BiometricTemplate(BiometricImage image, TemplateFormat format)
			throws BiometricException.UnsupportedBiometricModalityException,
			       BiometricException.UnsupportedTemplateFormatException,
			BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException,
			BiometricException.FeatureNotAvailableForFreeException
	{
		// One-element array used as an out-parameter: the native extractor stores the new template
		// bytes in slot 0, and the anonymous class can still reach it because the array reference
		// is final.
		final byte[][] ptrTpt = new byte[1][];

		// A null format becomes FORMAT_UNKNOWN, so a template built from an image always has a
		// non-null format name.
		if (format == null)
			format = TemplateFormat.FORMAT_UNKNOWN;

		// Final copy because the anonymous class cannot capture the reassigned parameter.
		final TemplateFormat tmpFormat = format;

		AccessController.doPrivileged(new PrivilegedAction<Void>()
		{
			@Override
			public Void run()
			{
				// Modality, scanner type and format are passed by ordinal, so the order of those
				// enums must not change.
				BiometricException.checkError(Native.extract(
						ptrTpt,
						image.getBuffer(),
						image.getWidth(),
						image.getHeight(),
						image.getResolution(),
						1,
						image.getBiometricModality().ordinal(),
						image.getScannerType().ordinal(),
						tmpFormat.ordinal()));

				return null;
			}
		});

		// The stored format is the enum name, for example "FORMAT_UNKNOWN" when no format was
		// given, not one of the FORMAT_* string constants above.
		this.data = ptrTpt[0];
		this.format = format.name();
	}

	/**
	 * Creates a biometric template from a collection of images
	 * @param images The images as an enumerable collection
	 */
	public BiometricTemplate(Collection<BiometricImage> images)
			throws BiometricException.FailException,
			       BiometricException.UnsupportedBiometricModalityException,
			       BiometricException.FeatureNotLicensedException,
			       BiometricException.FeatureNotAvailableForFreeException
	{
		this(images, null);
	}

	/**
	 * Creates a biometric template from a collection of images
	 * @param images The images
	 * @param format The template format
	 */
	public BiometricTemplate(Collection<BiometricImage> images, String format)
			throws BiometricException.FailException,
			       BiometricException.UnsupportedBiometricModalityException,
			       BiometricException.UnsupportedTemplateFormatException,
			       BiometricException.InvalidTemplateException,
			       BiometricException.FeatureNotLicensedException,
			       BiometricException.FeatureNotAvailableForFreeException
	{
		// The modality is taken from the first image only. An empty collection throws
		// NoSuchElementException here before anything is merged.
		BiometricMerge ctx = new BiometricMerge(images.iterator().next().getBiometricModality());

		for (BiometricImage img : images)
			ctx.add(img);

		// The merged template's fields are copied into this object and the intermediate object is
		// discarded; the data array is shared, not cloned.
		BiometricTemplate me = ctx.getTemplate(format);

		this.data = me.data;
		this.format = me.format;
	}

	/**
	 * Retrieves the template data
	 * @return The template data
	 */
	public byte[] getData()
	{
		// Returns the internal array itself, so writing into it changes hashCode and equals
		// results.
		return data;
	}

	/**
	 * Retrieves the template format
	 * @return The template format
	 */
	public String getFormat()
	{
		return format;
	}

	/**
	 * Guesses the template format from the template data
	 * @return The guessed template format
	 */
	public String guessFormat()
	{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
		{
			@Override
			public String run()
			{
				// In/out slot: it holds the current format going in (null sent as ""), and the
				// value the native call leaves in it is returned.
				String[] fmt = { getFormat() };

				if (fmt[0] == null)
					fmt[0] = "";

				BiometricException.checkError(Native.guessTemplateFormat(getData(), fmt));

				return fmt[0];
			}
		});
	}

	/**
	 * Authenticates the template against the provided template
	 * @param template The template with which to authenticate
	 * @return The match score
	 */
	public int match(final BiometricTemplate template)
			throws BiometricException.UnsupportedTemplateFormatException,
			BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException,
			BiometricException.FeatureNotAvailableForFreeException
	{
		return AccessController.doPrivileged(new PrivilegedAction<Integer>()
		{
			@Override
			public Integer run()
			{
				// Null formats are sent to the native matcher as empty strings.
				String fmtA = getFormat();
				if (fmtA == null)
					fmtA = "";

				String fmtB = template.getFormat();
				if (fmtB == null)
					fmtB = "";

				return BiometricException.checkError(Native.match(getData(), fmtA, template.getData(), fmtB));
			}
		}).intValue();
	}

	/**
	 * Converts the template to the specified format
	 * @param newFormat The new template format
	 * @return The converted template
	 */
	public BiometricTemplate convert(final String newFormat)
	{
		return AccessController.doPrivileged(new PrivilegedAction<BiometricTemplate>()
		{
			@Override
			public BiometricTemplate run()
			{
				// In/out slots: null formats are sent as "", and the result carries whatever
				// format string the native call leaves in fmtTo[0].
				String[] fmtFrom = { format };
				if (fmtFrom[0] == null)
					fmtFrom[0] = "";

				String[] fmtTo = { newFormat };
				if (fmtTo[0] == null)
					fmtTo[0] = "";

				byte[][] dataTo = new byte[1][];

				BiometricException.checkError(Native.convTemplate(getData(), fmtFrom, dataTo, fmtTo));

				return new BiometricTemplate(dataTo[0], fmtTo[0]);
			}
		});
	}

	/**
	 * Creates a one-to-many identification context
	 * @return The identification context
	 */
	public synchronized BiometricIdentification identify()
			throws BiometricException.UnsupportedTemplateFormatException,
			BiometricException.InvalidTemplateException,
			BiometricException.FeatureNotLicensedException
	{
		return new BiometricIdentification(this);
	}

	/**
	 * Equality and hashing depend only on the data bytes, so the same bytes labelled with
	 * different formats compare equal.
	 */
	@Override
	public int hashCode()
	{
		return Arrays.hashCode(getData());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof BiometricTemplate))
			return false;

		BiometricTemplate other = (BiometricTemplate) obj;
		return Arrays.equals(getData(), other.getData());
	}
}
