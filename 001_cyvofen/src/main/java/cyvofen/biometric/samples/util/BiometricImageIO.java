package cyvofen.biometric.samples.util;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageReaderWriterSpi;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

import cyvofen.biometric.BiometricException;
import cyvofen.biometric.BiometricImage;
import cyvofen.biometric.BiometricModality;
import cyvofen.biometric.BiometricScannerType;

/**
 * A file chooser that filters by the formats registered with ImageIO, plus static helpers that
 * read and write a BiometricImage and store its resolution in the image metadata.
 */
public class BiometricImageIO extends JFileChooser {
	private static final long serialVersionUID = -6440362928597048968L;
	
	private static final String STANDARD_METADATA = "javax_imageio_1.0";
	private static final String PNG_METADATA      = "javax_imageio_png_1.0";
	private static final String JPEG_METADATA     = "javax_imageio_jpeg_image_1.0";

	/**
	 * Read a BiometricImage from a biometric image file,
	 * creating a default BiometricImage (modality: fingerprint, scanner type: unknown)
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(URL url)
			throws IOException {
		return read(url, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	/**
	 * Read a BiometricImage from a biometric image file,
	 * creating a default BiometricImage (modality: fingerprint, scanner type: unknown)
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(InputStream is)
			throws IOException {
		return read(is, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	/**
	 * Read a BiometricImage from a biometric image file,
	 * creating a default BiometricImage (modality: fingerprint, scanner type: unknown)
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(File file)
			throws IOException {
		return read(file, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	/**
	 * Read a BiometricImage from a biometric image file,
	 * creating a default BiometricImage (modality: fingerprint, scanner type: unknown)
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(ImageReader reader)
			throws IOException {
		return read(reader, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	/**
	 * Read a BiometricImage from a biometric image file,
	 * creating a default BiometricImage (modality: fingerprint, scanner type: unknown)
	 * 
	 * @param iis
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(ImageInputStream iis)
			throws IOException {
		return read(iis, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	/**
	 * Read a BiometricImage from a biometric image file
	 * 
	 * @param url
	 * @param biometricModality the modality that the file represents
	 * @param scannerType the representing scanner
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(URL url, BiometricModality biometricModality, BiometricScannerType scannerType)
			throws IOException {
		InputStream in = url.openStream();
		
		try {
			// The stream opened here is closed here. A failure while closing is ignored, so the
			// read result or its exception is what the caller sees.
			return read(in, biometricModality, scannerType);
		} 
		finally {
			try {
				in.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	/**
	 * Read a BiometricImage from a biometric image file
	 * 
	 * @param is
	 * @param biometricModality the modality that the file represents
	 * @param scannerType the representing scanner
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(InputStream is, BiometricModality biometricModality, BiometricScannerType scannerType)
			throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(is);
		
		try {
			return read(iis, biometricModality, scannerType);
		} 
		finally {
			try {
				iis.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	/**
	 * Read a BiometricImage from a biometric image file
	 * 
	 * @param file
	 * @param biometricModality the modality that the file represents
	 * @param scannerType the representing scanner
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(File file, BiometricModality biometricModality, BiometricScannerType scannerType)
			throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(file);
		
		try {
			return read(in, biometricModality, scannerType);
		} 
		finally {
			try {
				in.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	/**
	 * Read a BiometricImage from a biometric image file
	 * 
	 * @param iis
	 * @param biometricModality the modality that the file represents
	 * @param scannerType the representing scanner
	 * @return
	 * @throws IOException
	 */
	public static BiometricImage read(ImageInputStream iis, BiometricModality biometricModality, BiometricScannerType scannerType)
			throws IOException {
		// Readers are picked by the content of the stream, not by a file name, so the format must
		// be recognisable from the bytes.
		Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
		while(readers.hasNext()){
			ImageReader reader = readers.next();
			try {
				// Set the stream and read the image
				reader.setInput(iis);
				// Any exception from one reader is printed and the next reader is tried. If no
				// reader is found or every reader fails, this ends in UNSUPPORTED_FORMAT.
				return read(reader, biometricModality, scannerType);
			} catch(Exception e){ e.printStackTrace(); /* Ignore, next! */ }
		}
		
		// Can't understand format
		throw new BiometricException(BiometricException.ExceptionCause.UNSUPPORTED_FORMAT);
	}
	
	/**
	 * Load an image file into a BiometricImage
	 * @param reader  The image loaded into an image reader
	 * @return a BiometricImage of the image file
	 * @throws IOException Exception thrown if image file can't be read
	 */
	public static BiometricImage read(ImageReader reader, BiometricModality biometricModality, BiometricScannerType scannerType)
	   		throws IOException
	{	
		// Only the first image (index 0) is read. Any further images in a multi-image file are
		// ignored.
		BufferedImage image = reader.read(0);
		
		// The resolution the file holds, or 500 when it holds none
		double resolution    = getDensity(reader.getImageMetadata(0));
		if (resolution <= 0)
			resolution = 500;
		
		return new BiometricImage(image, (int)Math.round(resolution), biometricModality, scannerType);
	}
	
	public static void write(BiometricImage image, OutputStream os, String format)
			throws IOException {
		ImageOutputStream out = ImageIO.createImageOutputStream(os);
		
		try {
			// The output stream created here is closed afterwards. A failure while closing is
			// ignored.
			write(image, out, format);
		} 
		finally {
			try {
				out.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	public static void write(BiometricImage image, File file, String format)
			throws IOException {
		// Empties a file already there, so none of its bytes stay after the new image
		new FileOutputStream(file).close();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		
		try {
			write(image, out, format);
		} 
		finally {
			try {
				out.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	/**
	 * This overload declares no IOException. Failures from each writer are printed and the next
	 * writer is tried.
	 */
	public static void write(BiometricImage image, ImageOutputStream ios, String format) {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		
		while(writers.hasNext()){
			try {
				ImageWriter writer = writers.next();
				writer.setOutput(ios);
				write(image, writer);
				return;
			} catch(Exception e){ e.printStackTrace(); /* Ignore, next! */ }
		}
		
		// Reached when no writer is registered for the format name or every writer failed.
		throw new RuntimeException("None!");
	}
	
	/**
	 * Write a BiometricImage to a file with a writer
	 * 
	 * @param image
	 * @param writer
	 * @throws IOException
	 */
	public static void write(BiometricImage image, ImageWriter writer)
	   		throws IOException
	{	
	   // Obtain the default write parameter
	   ImageWriteParam writeParam = writer.getDefaultWriteParam();
		   
	   // Create IIOMetadata object using the ImageType Specifier
	   ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier.createFromRenderedImage(image);
	   IIOMetadata metadata = writer.getDefaultImageMetadata(typeSpecifier, writeParam);
	   
	   // Set the resolution in the metadata
	   setDensity(metadata, image.getResolution());

	   // Write the image with its metadata
	   writer.write(null, new IIOImage(image, null, metadata), writeParam);
	}
	
	/**
	 * A read-only metadata object is left as it is. Any failure while setting the density is
	 * swallowed, so the image is still written, just without a resolution. Native PNG and JPEG
	 * trees are checked before the standard tree.
	 */
	private static void setDensity(IIOMetadata metadata, double density){
	   	try {
	   		if(metadata.isReadOnly())
	   			return;
	   		
			if(metadata.getNativeMetadataFormatName().equals(PNG_METADATA))
				setDensity_PNG(metadata, density);
			else if(metadata.getNativeMetadataFormatName().equals(JPEG_METADATA))
				setDensity_JPEG(metadata, density);
			else if (metadata.isStandardMetadataFormatSupported())
				setDensity_Standard(metadata, density);
		} catch(Throwable ignore){}
	}
	
	private static void setDensity_PNG(IIOMetadata metadata, double resolution)
			throws IIOInvalidTreeException {		
		// for PNG, it's dots per meter
		IIOMetadataNode root = new IIOMetadataNode(PNG_METADATA);
		IIOMetadataNode phys = new IIOMetadataNode("pHYs");
		root.appendChild(phys);
		// PNG pHYs stores pixels per meter, so the resolution is scaled by 100. For example, 500
		// becomes "50000".
		phys.setAttribute("pixelsPerUnitXAxis", Integer.toString((int)Math.round(resolution * 100)));
		phys.setAttribute("pixelsPerUnitYAxis", Integer.toString((int)Math.round(resolution * 100)));
		phys.setAttribute("unitSpecifier", "meter");
		// The pHYs node was already appended above. Appending it again only moves it, so root
		// still has a single child.
		root.appendChild(phys);
		metadata.mergeTree(PNG_METADATA, root);
	}
	
	private static void setDensity_JPEG(IIOMetadata metadata, double resolution)
			throws IIOInvalidTreeException {
		setDensity_Standard(metadata, 100);

		// Reformat root
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(
				JPEG_METADATA);
		
		// JPEG variety
		IIOMetadataNode variety = null;
		// The loop does not stop at the first match, so if several JPEGvariety children exist, the
		// last one is used.
		for(Node n=root.getFirstChild(); n!=null; n=n.getNextSibling()){
			if(!(n instanceof IIOMetadataNode) || !n.getNodeName().equals("JPEGvariety"))
				continue;
			
			variety = (IIOMetadataNode) n;
		}
		
		// A missing JPEGvariety node is created so the JFIF density can still be merged.
		if (variety == null) {
			variety = new IIOMetadataNode("JPEGvariety");
			root.appendChild(variety);
		}

		// Jfif
		IIOMetadataNode jfif = null;		
		for(Node n=variety.getFirstChild(); n!=null; n=n.getNextSibling()){
			if(!(n instanceof IIOMetadataNode) || !n.getNodeName().equals("app0JFIF"))
				continue;
			
			jfif = (IIOMetadataNode) n;
		}
		
		// A missing app0JFIF node is created under the variety node.
		if (jfif == null) {
			jfif = new IIOMetadataNode("app0JFIF");
			variety.appendChild(jfif);
		}
		
		// Set tag
		jfif.setAttribute("Xdensity", Integer.toString((int)Math.round(resolution)));
		jfif.setAttribute("Ydensity", Integer.toString((int)Math.round(resolution)));
		// In JFIF, a resUnits value of 2 means dots per centimeter.
		jfif.setAttribute("resUnits", "2");
		
		metadata.mergeTree(JPEG_METADATA, root);
	}

	private static void setDensity_Standard(IIOMetadata metadata, double resolution)
			throws IIOInvalidTreeException {
		// for everything else, it's dots per centimeter
		IIOMetadataNode root = new IIOMetadataNode(STANDARD_METADATA);
		IIOMetadataNode dim = new IIOMetadataNode("Dimension");
		root.appendChild(dim);

		IIOMetadataNode aspectRatio = new IIOMetadataNode("PixelAspectRatio");
		// Square pixels are declared, so the horizontal and vertical sizes below are equal.
		aspectRatio.setAttribute("value", "1");
		dim.appendChild(aspectRatio);
		
		// Set both physical and logical resolution
		for(String resolutionTag : new String[]{
				"HorizontalPixelSize",
				"VerticalPixelSize",
				"HorizontalPhysicalPixelSpacing",
				"VerticalPhysicalPixelSpacing"
                }){
			IIOMetadataNode tag = new IIOMetadataNode(resolutionTag);
			// Standard pixel sizes are in millimeters per pixel. For example, a resolution of 500
			// gives "0.02".
			tag.setAttribute("value", Double.toString(10.0d / resolution));
			dim.appendChild(tag);
		}
		
		metadata.mergeTree(STANDARD_METADATA, root);
	}
	
	/**
	 * Returns -1 when no density can be found, and throws IllegalArgumentException on a
	 * negative value in a BMP tree or a non-positive one in the standard tree. BMP is checked first
	 * through its native tree; other formats use the standard tree when they support it.
	 */
	private static double getDensity(IIOMetadata metadata){		
		// Can't determine density (no metadata)
		if(metadata == null) return -1;
		
		// BMP file
		if("javax_imageio_bmp_1.0".equals(metadata.getNativeMetadataFormatName()))
			return getDensityBMP(metadata.getAsTree(metadata.getNativeMetadataFormatName()));
		else if(metadata.isStandardMetadataFormatSupported())
			return getDensityStandard(metadata.getAsTree(STANDARD_METADATA));
		
		// Can't determine density
		return -1;
	}
	
	private static double getDensityBMP(Node root){
		// BMP has tags 'X' and 'Y' under the tag 'PixelsPerMeter'
		
		double resolutionX = -1, resolutionY = -1;
		
		for(Node densityParentNode=root.getFirstChild(); densityParentNode!=null; densityParentNode=densityParentNode.getNextSibling()){
			if(!"PixelsPerMeter".equals(densityParentNode.getNodeName()))
				continue;
			
			for(Node densityNode=densityParentNode.getFirstChild(); densityNode!=null; densityNode=densityNode.getNextSibling()){
				if("X".equals(densityNode.getNodeName())){
					// PixelsPerMeter is divided by 100 to give pixels per centimeter. For example,
					// 19685 becomes 196.85. A BMP file holds 0 when it gives no resolution.
					resolutionX = Double.parseDouble(densityNode.getNodeValue()) / 100;
					if(resolutionX < 0) throw new IllegalArgumentException("Resolution X < 0");
				}
				
				if("Y".equals(densityNode.getNodeName())){
					resolutionY = Double.parseDouble(densityNode.getNodeValue()) / 100;
					if(resolutionY < 0) throw new IllegalArgumentException("Resolution Y < 0");
				}
			}
		}
		
		// -1 means no X or Y entry was found.
		if(! (resolutionX > 0 || resolutionY > 0) )
			return -1;
		
		// A missing axis takes the value of the other one.
		if(resolutionX <= 0) resolutionX = resolutionY;
		if(resolutionY <= 0) resolutionY = resolutionX;
		
		// The geometric mean merges both axes. For example, X = 200 and Y = 50 give 100.
		return Math.sqrt(resolutionX * resolutionY);
	}
	
	private static double getDensityStandard(Node root){
		// Standard format has tags 'HorizontalPixelSize' and
		// 'VerticalPixelSize' under the tag 'Dimension'.
		
		double aspectRatio         = 1.0;
		double pixelSizeX          = -1.0;
		double pixelSizeY          = -1.0;
		double pixelPhysicalSizeX  = -1.0;
		double pixelPhysicalSizeY  = -1.0;
		
		// Physical spacing is preferred over logical pixel size. Logical size is used only when
		// neither physical axis is present.
		for(Node dimensionNode=root.getFirstChild(); dimensionNode!=null; dimensionNode=dimensionNode.getNextSibling()){
			if(!"Dimension".equals(dimensionNode.getNodeName()))
				continue;
		
			for(Node pixelSizeNode=dimensionNode.getFirstChild(); pixelSizeNode!=null; pixelSizeNode=pixelSizeNode.getNextSibling()){
				if("PixelAspectRatio".equals(pixelSizeNode.getNodeName())){
					for(int i=0; i<pixelSizeNode.getAttributes().getLength(); i++){
						Node valueNode = pixelSizeNode.getAttributes().item(i);
						if("value".equals(valueNode.getNodeName())){
							aspectRatio = Double.parseDouble(valueNode.getNodeValue());
							if(aspectRatio <= 0) throw new IllegalArgumentException("AspectRatio <= 0");
						}
					}
				}
				
				if("HorizontalPhysicalPixelSpacing".equals(pixelSizeNode.getNodeName())){
					for(int i=0; i<pixelSizeNode.getAttributes().getLength(); i++){
						Node valueNode = pixelSizeNode.getAttributes().item(i);
						if("value".equals(valueNode.getNodeName())){
							pixelPhysicalSizeX = Double.parseDouble(valueNode.getNodeValue());
							if(pixelPhysicalSizeX <= 0) throw new IllegalArgumentException("HorizontalPhysicalPixelSpacing <= 0");
						}
					}
				}
				
				if("VerticalPhysicalPixelSpacing".equals(pixelSizeNode.getNodeName())){
					for(int i=0; i<pixelSizeNode.getAttributes().getLength(); i++){
						Node valueNode = pixelSizeNode.getAttributes().item(i);
						if("value".equals(valueNode.getNodeName())){
							pixelPhysicalSizeY = Double.parseDouble(valueNode.getNodeValue());
							if(pixelPhysicalSizeY <= 0) throw new IllegalArgumentException("VerticalPhysicalPixelSpacing <= 0");
						}
					}
				}
				
				if("HorizontalPixelSize".equals(pixelSizeNode.getNodeName())){
					for(int i=0; i<pixelSizeNode.getAttributes().getLength(); i++){
						Node valueNode = pixelSizeNode.getAttributes().item(i);
						if("value".equals(valueNode.getNodeName())){
							pixelSizeX = Double.parseDouble(valueNode.getNodeValue());
							if(pixelSizeX <= 0) throw new IllegalArgumentException("HorizontalPixelSize <= 0");
						}
					}
				}
				
				if("VerticalPixelSize".equals(pixelSizeNode.getNodeName())){
					for(int i=0; i<pixelSizeNode.getAttributes().getLength(); i++){
						Node valueNode = pixelSizeNode.getAttributes().item(i);
						if("value".equals(valueNode.getNodeName())){
							pixelSizeY = Double.parseDouble(valueNode.getNodeValue());
							if(pixelSizeY <= 0) throw new IllegalArgumentException("VerticalPixelSize <= 0");
						}
					}
				}
			}
		}
		
		// No physical dpi, only logical :-(
		if(!(pixelPhysicalSizeX > 0 || pixelPhysicalSizeY > 0)){
			if(!(pixelSizeX > 0 || pixelSizeY > 0))
				return -1;
			
			// A missing axis is derived from the other one through the aspect ratio. For example,
			// Y = 0.2 with ratio 0.5 gives X = 0.1.
			if(pixelSizeX < 0) pixelSizeX = pixelSizeY * aspectRatio;
			if(pixelSizeY < 0) pixelSizeY = pixelSizeX / aspectRatio;
			
			double pixelSize = Math.sqrt(pixelSizeX * pixelSizeY);
			// The size in millimeters is turned into pixels per centimeter. For example, 0.1 mm
			// gives 100.
			return 10.0d / pixelSize;
		}
		
		// This rule for a missing axis matches the logical case above.
		if(pixelPhysicalSizeX < 0) pixelPhysicalSizeX = pixelPhysicalSizeY * aspectRatio;
		if(pixelPhysicalSizeY < 0) pixelPhysicalSizeY = pixelPhysicalSizeX / aspectRatio;
		
		double pixelSize = Math.sqrt(pixelPhysicalSizeX * pixelPhysicalSizeY);
		return 10.0d / pixelSize;
	}
	
	public BiometricImageIO(){
		this(null);
	}
	
	/**
	 * A directory becomes the starting folder. Any other file is preselected as the chosen file.
	 */
	public BiometricImageIO(File selected){
		super();
		
		if(selected != null){
			if(selected.isDirectory())
				setCurrentDirectory(selected);
			else
				setSelectedFile(selected);
		}
	}
	
	@Override
	public int showOpenDialog(Component parent) throws HeadlessException {
		// Set filters
		setAcceptAllFileFilterUsed(false);
		// The filters are rebuilt on each call, so filters from an earlier save dialog do not
		// carry over.
		resetChoosableFileFilters();
		AnyImageFileFilter anyImageFileFilter = new AnyImageFileFilter();
		addChoosableFileFilter(anyImageFileFilter);
		// The combined filter is added first and selected by default. The per-format filters are
		// added to it as they are found below.
		setFileFilter(anyImageFileFilter);
		
		// Fill the combo box
		IIORegistry registry = IIORegistry.getDefaultInstance();
		Iterator<? extends ImageReaderWriterSpi> spis = registry.getServiceProviders(ImageReaderSpi.class, true);
		while (spis.hasNext()) {
			ImageReaderWriterSpi spi = spis.next();
			
			// Providers with no suffixes are skipped, because every filter matches files only by
			// suffix.
			if(spi.getFileSuffixes() == null)
				continue;
			
			ImageFileFilter filter = new ImageFileFilter(spi);
			addChoosableFileFilter(filter);
			anyImageFileFilter.spis.add(spi);
		}
		
		return super.showOpenDialog(parent);
	}
	
	@Override
	public int showSaveDialog(Component parent) throws HeadlessException {
		// Set filters
		setAcceptAllFileFilterUsed(false);
		// Only writer-based filters stay registered. This keeps the ImageFileFilter cast after
		// approval valid.
		resetChoosableFileFilters();
		
		IIORegistry registry = IIORegistry.getDefaultInstance();
		Iterator<? extends ImageReaderWriterSpi> spis = registry.getServiceProviders(ImageWriterSpi.class, true);
		ImageFileFilter pngFilter = null, filterSelected = null;
		// The extension of a preselected file picks the starting filter. Matching here is
		// case-sensitive, and if several providers match, the last one wins.
		String extension = getExtension(getSelectedFile());
		while (spis.hasNext()) {
			ImageReaderWriterSpi spi = spis.next();
			
			if(spi.getFileSuffixes() == null)
				continue;
			
			ImageFileFilter filter = new ImageFileFilter(spi);
			addChoosableFileFilter(filter);
			
			for(String s : spi.getFormatNames()){
				if(s.toUpperCase().equals("PNG"))
					pngFilter = filter;
			}
			
			if(extension != null){
				for(String s : spi.getFileSuffixes()){
					if(s.equals(extension)){
						setFileFilter(filter);
						filterSelected = filter;
					}
				}
			}
		}
		
		// PNG is the fallback when no filter matches the preselected file.
		if(filterSelected == null && pngFilter != null){
			filterSelected = pngFilter;
			setFileFilter(pngFilter);
		}
		
		int ret = super.showSaveDialog(parent);
		
		if(ret == JFileChooser.APPROVE_OPTION){
			ImageReaderWriterSpi spi = ((ImageFileFilter) getFileFilter()).spi;
			boolean validExtension = false;
			String[] suffixes = spi.getFileSuffixes();
			extension = getExtension(getSelectedFile());
			if(extension != null){
				for(String s : suffixes){
					if(extension.equalsIgnoreCase(s)){
						validExtension = true;
						break;
					}
				}
			}
				
			// If the chosen name lacks one of the filter's suffixes, the first suffix is appended
			// in lower case. For example, "scan" becomes "scan.png" when that suffix is "png".
			if(!validExtension)
				setSelectedFile(new File(getSelectedFile().getAbsolutePath() + "." + suffixes[0].toLowerCase()));    // append extension
		}
		
		return ret;
	}
	
	/**
	 * Returns null when no file is selected. Under the combined filter, the first provider with a
	 * suffix matching the extension is returned. Otherwise the provider of the current per-format
	 * filter is returned.
	 */
	public ImageReaderWriterSpi getSelectedSPI(){			
		FileFilter currentFilter = getFileFilter();
		if(getSelectedFile() == null) return null;
		String extension = getExtension(getSelectedFile());

		if(currentFilter instanceof AnyImageFileFilter){
			AnyImageFileFilter anyFilter = (AnyImageFileFilter) currentFilter;
			for(ImageReaderWriterSpi spi : anyFilter.spis)
				for(String s : spi.getFileSuffixes())
					if(s.equalsIgnoreCase(extension))
						return spi;
		}

		if(currentFilter instanceof ImageFileFilter){
			ImageFileFilter imageFilter = (ImageFileFilter) currentFilter;
			return imageFilter.spi;
		}

		return null;
	}
	
	public File saveUI(BiometricImage image, Component parent)
			throws IOException {
		// Returns null when the dialog is cancelled.
		if(showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		
		File file = getSelectedFile();
		// Empties a file already there, so none of its bytes stay after the new image
		new FileOutputStream(file).close();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		
		try {
			// The dialog registers only writer providers, so the selected provider is cast to
			// ImageWriterSpi.
			ImageWriterSpi spi = (ImageWriterSpi) getSelectedSPI();
			ImageWriter writer = spi.createWriterInstance();
			writer.setOutput(out);
			write(image, writer);
			return file;
		} 
		finally {
			try {
				out.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	public BiometricImage openUI(Component parent)
			throws IOException {
		return openUI(parent, BiometricModality.FINGERPRINT,
				BiometricScannerType.UNKNOWN);
	}
	
	public BiometricImage openUI(Component parent, BiometricModality biometricModality,
			BiometricScannerType scannerType)
			throws IOException {
		// Returns null when the dialog is cancelled.
		if(showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		
		File file = getSelectedFile();
		ImageInputStream in = ImageIO.createImageInputStream(file);
		
		try {
			// The open dialog registers only reader providers, so the selected provider is cast to
			// ImageReaderSpi.
			ImageReaderSpi spi = (ImageReaderSpi) getSelectedSPI();
			// A name with no known suffix under the combined filter: the reader is picked by content
			if(spi == null)
				return read(in, biometricModality, scannerType);
			ImageReader reader = spi.createReaderInstance();
			reader.setInput(in);
			return read(reader, biometricModality, scannerType);
		} 
		finally {
			try {
				in.close();
			} catch(Throwable t){ /* Ignore */ }
		}
	}
	
	private static class ImageFileFilter extends FileFilter {
		public final ImageReaderWriterSpi spi;
		
		public ImageFileFilter(ImageReaderWriterSpi spi) {
			this.spi = spi;
		}
		
		@Override
		public boolean accept(File pathname) {
			// Directories are always accepted so the user can still move between folders.
			if(pathname.isDirectory())
				return true;
			
			String extension = getExtension(pathname);
			
			if(extension == null)
				return false;
			
			for(String s : spi.getFileSuffixes())
				if(extension.equalsIgnoreCase(s))
					return true;
			
			return false;
		}
		
		@Override
		public String getDescription() {
			// Suffixes are lower-cased into a sorted set, so case duplicates appear once. For
			// example, "JPG", "jpg" and "jpeg" give "(*.jpeg, *.jpg)".
			Set<String> extensions = new TreeSet<String>();
			
			for(String s : spi.getFileSuffixes()){
				extensions.add(s.toLowerCase());
			}
			
			StringBuffer desc = new StringBuffer();
			desc.append(spi.getDescription(Locale.getDefault()));
			desc.append(" (");
			boolean addComma = false;
			for(String s : extensions){
				if(addComma)
					desc.append(", ");
				else
					addComma = true;
				
				desc.append("*." + s);
			}
			desc.append(")");
			
			return desc.toString();
		}
		
		@Override
		public String toString(){
			return super.toString();
		}
	}
	
	private static class AnyImageFileFilter extends FileFilter {
		public final List<ImageReaderWriterSpi> spis = new ArrayList<ImageReaderWriterSpi>();
		
		@Override
		public boolean accept(File pathname) {
			// Directories are always accepted so the user can still move between folders.
			if(pathname.isDirectory())
				return true;
			
			String extension = getExtension(pathname);
			
			if(extension == null)
				return false;
			
			for(ImageReaderWriterSpi spi : spis)
				for(String s : spi.getFileSuffixes())
					if(extension.equalsIgnoreCase(s))
						return true;
			
			return false;
		}
		
		@Override
		public String getDescription() {
			// The suffixes of all collected providers are merged, lower-cased and sorted, so each
			// appears only once.
			Set<String> extensions = new TreeSet<String>();
			
			for(ImageReaderWriterSpi spi : spis)
				for(String s : spi.getFileSuffixes())
					extensions.add(s.toLowerCase());
			
			StringBuffer desc = new StringBuffer();
			desc.append("Any Image");
			desc.append(" (");
			boolean addComma = false;
			for(String s : extensions){
				if(addComma)
					desc.append(", ");
				else
					addComma = true;
				
				desc.append("*." + s);
			}
			desc.append(")");
			
			return desc.toString();
		}
		
		@Override
		public String toString(){
			return super.toString();
		}
	}
	
	/**
	 * Returns the text after the last dot, or null for a null file or a name with no dot. For
	 * example, "a.b.png" gives "png", and "file." gives an empty string.
	 */
	private static String getExtension(File pathname) {
		if(pathname == null)
			return null;
		
		if(pathname.getName().lastIndexOf('.') >= 0)
			return pathname.getName().substring(pathname.getName().lastIndexOf('.') + 1);
		
		return null;
	}
}
