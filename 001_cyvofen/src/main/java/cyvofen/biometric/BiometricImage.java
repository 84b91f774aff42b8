package cyvofen.biometric;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AccessController;
import java.security.InvalidParameterException;
import java.security.PrivilegedAction;

import javax.imageio.ImageIO;

/**
 * This class provides interface for storing image information required by the biometric classes.
 * <p>
 * The image can be obtained from a file or from a scanner. <br>
 */
public class BiometricImage extends BufferedImage implements Serializable {
	private static final long serialVersionUID = -1469190869725248018L;
	private static long nativeContext = 0L;

	/**
	 * Number of color channels.
	 */
	private int channels;

	/**
	 * Biometric modality.
	 */
	private BiometricModality biometricModality;

	/**
	 * Type of the scanner.
	 */
	private BiometricScannerType scannerType;

	/**
	 * Image resolution (pixels per one centimeter).
	 */
	private int resolution;

	/**
	 * Image format
	 */
	private ImageFormat imageFormat;

	/**
	 * Capture quality
	 */
	private CompressionRate compressionRate;

	/**
	 * Finger image quality
	 */
	private FingerQuality fingerQuality;

	/**
	 * Width of this image (in pixels).
	 */
	private int width;

	/**
	 * Height of this image (in pixels).
	 */
	private int height;

	/**
	 * Image buffer.
	 */
	private byte[] buffer;
	/**
	 * Image buffer size.
	 */
	private int bufferSize;

	/**
	 * Gray color model (single channel images).
	 */
	private static ColorModel GRAY_MODEL = createGrayModel();

	/**
	 * Color color model (three channel images, one byte per channel: red, green, blue).
	 */
	private static ColorModel COLOR_MODEL = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
			Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

	/**
	 * Only 1 (gray) or 3 (color) channels are accepted. Any other count throws before the
	 * BufferedImage superclass is built.
	 */
	private static ColorModel getColorModel(int channels) {
		if (channels == 1) {
			return GRAY_MODEL;
		} else if (channels == 3) {
			return COLOR_MODEL;
		} else {
			throw new IllegalArgumentException("BiometricImage with " + channels + " channels. Expected 1 or 3");
		}
	}

	/**
	 * Identity palette: index i maps to gray level i in red, green and blue, giving 8-bit gray.
	 */
	private static ColorModel createGrayModel() {
		byte[] v = new byte[256];
		for (int i = 0; i < 256; ++i) {
			v[i] = (byte) i;
		}
		return new IndexColorModel(8, 256, v, v, v);
	}

	public BiometricImage(Image image, int resolution) {
		this(image, resolution, BiometricModality.FINGERPRINT, BiometricScannerType.UNKNOWN);
	}

	/**
	 * Always builds a 1-channel gray image; drawImage converts color sources to gray. The source
	 * must be loaded, since getWidth(null) returns -1 until its size is known.
	 */
	public BiometricImage(Image image, int resolution, BiometricModality biometricModality, BiometricScannerType scannerType) {
		this(image.getWidth(null), image.getHeight(null), resolution, 1, biometricModality, scannerType, ImageFormat.UNKNOWN,
				image.getWidth(null) * image.getHeight(null), CompressionRate.DEFAULT, FingerQuality.UNKNOWN);
		// Copy the pixels of the source image into this object
		getGraphics().drawImage(image, 0, 0, null);
	}

	public BiometricImage(Image image, int resolution, BiometricModality biometricModality, BiometricScannerType scannerType,
			FingerQuality fingerQuality) {
		this(image.getWidth(null), image.getHeight(null), resolution, 1, biometricModality, scannerType, ImageFormat.UNKNOWN,
				image.getWidth(null) * image.getHeight(null), CompressionRate.DEFAULT, fingerQuality);
		// Copy the pixels of the source image into this object
		getGraphics().drawImage(image, 0, 0, null);
	}

	public BiometricImage(Image image, int resolution, BiometricModality biometricModality, BiometricScannerType scannerType,
			CompressionRate compressionRate) {
		this(image.getWidth(null), image.getHeight(null), resolution, 1, biometricModality, scannerType, ImageFormat.UNKNOWN,
				image.getWidth(null) * image.getHeight(null), compressionRate, FingerQuality.UNKNOWN);
		// Copy the pixels of the source image into this object
		getGraphics().drawImage(image, 0, 0, null);
	}

	/**
	 * Constructs a biometric image considering the model and color
	 * space (gray or color) depending on channel number.
	 *
	 * @param width          image width in pixels.
	 * @param height         image height in pixels.
	 * @param resolution     image resolution in pixels per cm.
	 * @param channels       number of channels.
	 * @param biometricModality image biometricModality.
	 * @param scannerType    device used to scan.
	 * @param imageFormat image format
	 * @param bufferSize  buffer size
	 * @param compressionRate image capture quality
	 * @param fingerQuality finger image quality
	 * @throws IllegalArgumentException If the input channel number <i>c</i>
	 *                                  is not 1 or 3, or if the resolution <i>r</i> is not greater than 0.
	 */
	public BiometricImage(int width, int height, int resolution, int channels, BiometricModality biometricModality,
			BiometricScannerType scannerType, ImageFormat imageFormat, int bufferSize, CompressionRate compressionRate,
			FingerQuality fingerQuality) {
		// The raster is allocated here, before the resolution check below. A non-positive
		// resolution still throws, but only after allocation.
		super(getColorModel(channels), getColorModel(channels).createCompatibleWritableRaster(width, height), false, null);

		this.width = width;
		this.height = height;
		this.resolution = resolution;
		this.channels = channels;
		this.biometricModality = biometricModality;
		this.scannerType = scannerType;
		this.compressionRate = compressionRate;
		this.fingerQuality = fingerQuality;
		this.imageFormat = imageFormat;
		this.bufferSize = bufferSize;

		if (resolution <= 0) {
			throw new IllegalArgumentException("Invalid resolution: " + resolution + " pixels/cm");
		}
	}

	/**
	 * Integer codes from native or serialized data are mapped to enums. Out-of-range
	 * BiometricModality codes become UNKNOWN.
	 */
	private BiometricImage(int width, int height, int resolution, int channels, int biometricType, int scannerType,
			int imageFormat, int bufferSize, int compressionRate, int fingerQuality) {
		this(width, height, resolution, channels, BiometricModality.getEnum(biometricType),
				BiometricScannerType.getEnum(scannerType), ImageFormat.getEnum(imageFormat), bufferSize, CompressionRate.getEnum(
						compressionRate), FingerQuality.getEnum(fingerQuality));
	}

	// Methods

	/**
	 * Returns image buffer
	 */
	public byte[] getBuffer() {
		// Returns the raster's backing array, not a copy: writes to it change the pixels. This
		// differs from getImageBuffer.
		return ((DataBufferByte) getRaster().getDataBuffer()).getData();
	}

	/**
	 * Returns the image resolution in pixels per cm. This may be an approximate value only.
	 */
	public int getResolution() {
		return resolution;
	}

	/**
	 * Returns the number of color channels.
	 */
	public int getChannels() {
		return channels;
	}

	/**
	 * Returns type of the scanner.
	 */
	public BiometricScannerType getScannerType() {
		return scannerType;
	}

	/**
	 * Returns biometric biometricModality (fingerprint, face, veins, iris).
	 */
	public BiometricModality getBiometricModality() {
		return biometricModality;
	}

	/**
	 * Returns format of the image
	 */
	public ImageFormat getImageFormat() {
		return imageFormat;
	}

	/**
	 * Returns size of the image buffer
	 */
	public int getBufferSize() {
		// Derived from raster size and channel count, ignoring the bufferSize field. Example:
		// 300x400 gray gives 300*400*1 = 120000.
		return (getWidth() * getHeight() * getChannels());
	}

	/**
	 * Returns compression rate of the image
	 */
	public CompressionRate getCompressionRate() {
		return compressionRate;
	}

	/**
	 * Returns finger quality of the image
	 */
	public FingerQuality getFingerQuality() {
		return fingerQuality;
	}

	/**
	 * Sets byte array of pixels.
	 */
	public void setBuffer(byte[] buffer) {
		// Stores a separate byte array; the raster pixels are not touched.
		this.buffer = buffer;
	}

	/**
	 * Sets Image pixel width.
	 */
	public void setWidth(int width) {
		// Changes only the field that loadImageFromFile reads; getWidth() still reports the raster
		// width.
		this.width = width;
	}

	/**
	 * Sets Image height.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Sets Image format.
	 */
	public void setImageFormat(int code) {
		this.imageFormat = ImageFormat.getEnum(code);
	}

	/**
	 * Sets Image format.
	 */
	public void setImageFormat(ImageFormat imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * Sets Image compression rate.
	 */
	public void setCompressionRate(int code) {
		this.compressionRate = CompressionRate.getEnum(code);
	}

	/**
	 * Sets Image compression rate.
	 */
	public void setCompressionRate(CompressionRate compressionRate) {
		this.compressionRate = compressionRate;
	}

	/**
	 * Sets Image finger quality.
	 */
	public void setFingerQuality(int code) {
		this.fingerQuality = FingerQuality.getEnum(code);
	}

	/**
	 * Sets Biometric biometricModality (e.g. fingerprint, iris, etc...).
	 */
	public void setBiometricModality(int code) {
		this.biometricModality = BiometricModality.getEnum(code);
	}

	/**
	 * Sets Biometric biometricModality (e.g. fingerprint, iris, etc...).
	 */
	public void setBiometricModality(BiometricModality biometricModality) {
		this.biometricModality = biometricModality;
	}

	/**
	 * Sets scanner type (device used to scan).
	 */
	public void setScannerType(int code) {
		this.scannerType = BiometricScannerType.getEnum(code);
	}

	/**
	 * Sets scanner type (device used to scan).
	 */
	public void setScannerType(BiometricScannerType scannerType) {
		this.scannerType = scannerType;
	}

	/**
	 * Sets image resolution (pixels per cm).
	 */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	/**
	 * Sets number of channels
	 */
	public void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * Sets image buffer size
	 */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public byte[] getImageBuffer() {
		return buffer;
	}

	@Override
	public String toString() {
		return getWidth() + "x" + getHeight() + ", " + getResolution() + " pixels/cm";
	}

	//-------------------*---------*-------------------//
	//-------------------Utility Functions-------------//
	//-------------------*---------*-------------------//
	public static BiometricImage convertImage(final BiometricImage inputImage, final ImageFormat imageFormat)
			throws BiometricException.ConverterFailException, BiometricException.SameFormatException,
			InvalidParameterException, BiometricException.InsufficientMemoryException,
			BiometricException.InvalidFormatException {
		return AccessController.doPrivileged(new PrivilegedAction<BiometricImage>() {
			public BiometricImage run() {
				// When the formats already match, the input object itself is returned, not a copy.
				if (inputImage.imageFormat != imageFormat) {

					// The copy keeps the pixels and resolution; other metadata takes constructor
					// defaults, then the input format is set on it.
					BiometricImage img = new BiometricImage(inputImage, inputImage.getResolution());

					img.imageFormat = inputImage.imageFormat;
					byte[][] newImageBuffer = new byte[1][];

					BiometricException.checkError(
							Native.convertImage(inputImage.getWidth(), inputImage.getHeight(), inputImage.getBiometricModality().ordinal(),
									inputImage.getBuffer(), inputImage.getBufferSize(), inputImage.getChannels(),
									inputImage.getCompressionRate().ordinal(), inputImage.getFingerQuality().ordinal(),
									inputImage.getImageFormat().ordinal(), inputImage.getResolution(), inputImage.getScannerType().ordinal(),
									inputImage, newImageBuffer, imageFormat.ordinal()));

					// The converted bytes go into the buffer field, not the raster; bufferSize and
					// format are updated to match them.
					img.buffer = newImageBuffer[0];
					img.bufferSize = img.buffer.length;
					img.imageFormat = imageFormat;

					return img;
				} else {
					return inputImage;
				}
			}
		});
	}

	public static BiometricImage loadImageFromFile(final String fileName, final int imgResolution)
			throws BiometricException.ConverterFailException, BiometricException.SameFormatException,
			InvalidParameterException, BiometricException.InsufficientMemoryException,
			BiometricException.InvalidFormatException {
		return AccessController.doPrivileged(new PrivilegedAction<BiometricImage>() {
			public BiometricImage run() {
				// Placeholder 1x1 image whose fields the native loader overwrites.
				BiometricImage img = new BiometricImage(1, 1, imgResolution, 1, 1, 1, 1, 1, 1, 1);
				byte[][] newImageBuffer = new byte[1][];

				// The native loader fills in the fields of img
				BiometricException.checkError(Native.loadImageFromFile(fileName, imgResolution, newImageBuffer, img));

				// Initialize a properly sized image from the loaded values.
				BiometricImage img2 = new BiometricImage(img.width, img.height, img.resolution, img.channels, img.biometricModality,
						img.scannerType, img.imageFormat, img.bufferSize, img.compressionRate, img.fingerQuality);

				// The loaded bytes are carried over, while img2's raster pixels stay blank.
				img2.setBuffer(img.buffer);

				// Converted to BMP so ImageIO can decode the bytes into pixels.
				BiometricImage img3 = BiometricImage.convertImage(img2, ImageFormat.BMP);

				InputStream in = new ByteArrayInputStream(img3.buffer);
				BufferedImage bImageFromConvert = null;
				try {
					// ImageIO.read returns null when no reader recognizes the bytes; that null
					// then reaches the constructor below.
					bImageFromConvert = ImageIO.read(in);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The result is a gray 1-channel image with default modality and scanner type;
				// only the resolution is carried over.
				return new BiometricImage(bImageFromConvert, img3.resolution);
			}
		});
	}

	/**
	 * Writes the getImageBuffer bytes, not the raster pixels. I/O errors are printed, not thrown.
	 */
	public static void saveBiometricImage(final BiometricImage image, final String fileName) {
		AccessController.doPrivileged(new PrivilegedAction<BiometricImage>() {
			public BiometricImage run() {
				try (FileOutputStream fos = new FileOutputStream(fileName)) {
					fos.write(image.getImageBuffer());
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				return null;
			}
		});
	}

	//Serialize this BiometricImage object. This method is used for Serialization.
	private Object writeReplace() {
		// BufferedImage is not Serializable, so a proxy holding plain ints and pixel bytes is
		// written in its place.
		return new SerializedBiometricImage(this);
	}

	private static class SerializedBiometricImage implements Serializable {
		private static final long serialVersionUID = -3465543052804529470L;
		private BiometricImage actualImage;

		public SerializedBiometricImage() {
		}

		public SerializedBiometricImage(BiometricImage actualImage) {
			this();
			this.actualImage = actualImage;
		}

		/**
		 * The field order must match readObject exactly: ten ints, then the raw raster bytes.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeInt(actualImage.getWidth());
			out.writeInt(actualImage.getHeight());
			out.writeInt(actualImage.getChannels());
			out.writeInt(actualImage.getResolution());
			out.writeInt(actualImage.getBiometricModality().ordinal());
			out.writeInt(actualImage.getScannerType().ordinal());
			out.writeInt(actualImage.getImageFormat().ordinal());
			// Writes the computed width*height*channels, not the bufferSize field.
			out.writeInt(actualImage.getBufferSize());
			out.writeInt(actualImage.getCompressionRate().ordinal());
			out.writeInt(actualImage.getFingerQuality().ordinal());
			// Writes raster pixels from getBuffer, not the separate bytes held by getImageBuffer.
			out.write(actualImage.getBuffer());
		}

		private void readObject(ObjectInputStream in) throws IOException {
			try {
				//Get all values from the serialized file and use them to create another object.
				int width = in.readInt();
				int height = in.readInt();
				int channels = in.readInt();
				int resolution = in.readInt();
				BiometricModality biometricType = BiometricModality.getEnum(in.readInt());
				BiometricScannerType scannerType = BiometricScannerType.getEnum(in.readInt());
				ImageFormat imageFormat = ImageFormat.getEnum(in.readInt());
				int bufferSize = in.readInt();
				CompressionRate compressionRate = CompressionRate.getEnum(in.readInt());
				FingerQuality fingerQuality = FingerQuality.getEnum(in.readInt());

				// The raster is rebuilt from width and height, so readFully expects exactly that
				// many pixel bytes.
				actualImage =
						new BiometricImage(width, height, resolution, channels, biometricType, scannerType, imageFormat, bufferSize, compressionRate,
								fingerQuality);
				in.readFully(actualImage.getBuffer());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		/**
		 * The deserializer receives the rebuilt BiometricImage, not this proxy.
		 */
		Object readResolve() {
			return actualImage;
		}
	}
}
