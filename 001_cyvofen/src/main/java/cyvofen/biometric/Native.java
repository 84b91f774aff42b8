/*
 * Declares the JNI entry points of the capture and biometric library, and uses the NativeClass
 * annotation to tell NativeLoader which native libraries to load for each operating system. The
 * static initializer runs once, on first use of the class. It loads those libraries and registers
 * a shutdown hook that calls stopAll. Every method is static native and returns an int, so any
 * other result can reach Java only through the mutable array and object arguments the caller
 * passes in.
 */
package cyvofen.biometric;

import java.security.AccessController;
import java.security.PrivilegedAction;

import cyvofen.tupiloader.NativeClass;
import cyvofen.tupiloader.NativeLoader;

/**
 * Cyvofen Capture Biblioteca Nativa.
 */

@NativeClass(
        
    {
        // Windows has two Plataform entries: this one lists the vendor capture modules and the
        // scanner SDKs beside them, and the later one lists the main SDK library. The ${OS} and
        // ${ARCH} placeholders in each resource path are left for NativeLoader to resolve. In this
        // entry only the Suprema library sets copyToTemp to true.
        @NativeClass.Plataform(os="Windows", libraries={
            @NativeClass.Library(name="VrModuleFutronic", lib = "VrModuleFutronic", resource="bin/${OS}/${ARCH}/VrModuleFutronic.dll"),
            @NativeClass.Library(name="VrModuleDigitalPersona", lib = "VrModuleDigitalPersona", resource="bin/${OS}/${ARCH}/VrModuleDigitalPersona.dll"),
            @NativeClass.Library(name="VrModuleNitgen", lib = "VrModuleNitgen", resource="bin/${OS}/${ARCH}/VrModuleNitgen.dll"),
            @NativeClass.Library(name="VrModuleSuprema", lib = "VrModuleSuprema", resource="bin/${OS}/${ARCH}/VrModuleSuprema.dll"),
            @NativeClass.Library(name="LibUsb", lib = "libusb0", resource="bin/${OS}/${ARCH}/libusb0.dll"),
            @NativeClass.Library(name="Futronic ScanAPI", lib = "ftrScanAPI", resource="bin/${OS}/${ARCH}/ftrScanAPI.dll"),
            @NativeClass.Library(name="Nitgen API", lib = "NBioBSP", resource="bin/${OS}/${ARCH}/NBioBSP.dll"),
            @NativeClass.Library(name="Suprema BioMini", lib = "UFScanner", resource="bin/${OS}/${ARCH}/UFScanner.dll", copyToTemp = true),
            @NativeClass.Library(name="PTHREADVC2", lib = "pthreadVC2", resource="bin/${OS}/${ARCH}/pthreadVC2.dll")
        }),
        @NativeClass.Plataform(os="Linux", libraries={
            @NativeClass.Library(name="Cyvofen Biometric SDK", lib="veridisbiometric", resource="bin/${OS}/${ARCH}/libveridisbiometric.so", copyToTemp = false),
        }),
        @NativeClass.Plataform(os="Windows", libraries={
            @NativeClass.Library(name="Cyvofen Biometric SDK", lib = "VrBio", resource="bin/${OS}/${ARCH}/VrBio.dll"),
        })
    })
public final class Native{
    // The private constructor keeps the class from being instantiated, since it only groups static
    // natives.
    private Native() {     
    }

    // Loads the native libraries and stops all captures on JVM shutdown
    static {
        // With a security manager installed, doPrivileged runs the loading and hook registration
        // with this class's own permissions, so callers further down the stack need no file or
        // runtime permission for it.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                // If loadLibraries throws, class initialization fails and the shutdown hook below
                // is never registered.
                NativeLoader.loadLibraries(Native.class);
                Runtime.getRuntime().addShutdownHook(new Thread("Cyvofen-Capture-Shutdown"){
                    @Override
                    public void run() {
                       // At JVM exit the hook thread runs in its own context, so the native call
                       // gets its own privileged block.
                       AccessController.doPrivileged(new PrivilegedAction<Void>(){
                           @Override
                           public Void run() {
                                // The int result is discarded, because nothing can act on it
                                // during shutdown.
                                Native.stopAll();
                                
                                return null;
                           }                           
                       }); 
                    }
                });    
                return null;
            }
        });
    }    

// startCapture is public but stopCapture is protected, and the class is final, so only classes in
// cyvofen.biometric can stop a capture.
public static native int startCapture(CaptureEventListener listener);

protected static native int stopCapture(CaptureEventListener listener);

protected static native int stopAll();

protected static native int addSensor(CaptureEventListener listener, String driver);

protected static native int removeSensor(CaptureEventListener listener, String driver);

protected static native int getSensorString(String driver, 
        int id, String[] data);

protected static native int extract(byte[][] template,
            byte[] image, int width, int height,
            int resolution, int channels,
            int modality, int scannerType, int format);

protected static native int extract_old(byte[][] image,
            byte[] format, int width, int height,
            int horizontalDPI, int verticalDPI,
            int maxBytes, int highCompression,
            String[] errorMessage);

protected static native int match(byte[] template1, 
        String format1, byte[] template2, String format2);


// The long[] argument is the only way prepareIdentification can hand a handle back; identify and
// terminateIdentification then take that handle as a plain long.
protected static native int prepareIdentification(long[] ID, 
        byte[] satelliteTemplates, String templateFormat);


protected static native int identify(long ID, 
        byte[] template, String templateFormat);


protected static native int terminateIdentification(long ID);


// Merging uses the same handle pattern: prepareMerge fills a long array, and mergeImage,
// getMergeResult and terminateMerge take that value as their ID.
protected static native int prepareMerge(long[] ID, int modality);

protected static native int terminateMerge(long ID);

protected static native int mergeImage(long ID, byte[] image, 
        int width, int height,
        int resolution, int channels, int modality, 
        int scannerType);
        
protected static native int getMergeResult(long ID, byte[][] template, 
        String[] format);

protected static native int tpt2json(byte[] template, String format, 
        String[] result);

    protected static native int convTemplate(byte[] template1, String[] format1,
            byte[][] buffer, String[] format2);

    protected static native int guessTemplateFormat(byte[] template, String[] format);
 
    protected static native int installLicenseText(String licenseText, String[] errorMsg);

    // A license request is handle-based as well: the ID array from this call is what
    // freeLicenseRequest and installLicenseResponse accept.
    protected static native int makeLicenseRequest(String FilePath, long[] ID, 
            String[] ErrorMsg, int[] Edition, String[] isValid, String[] License);

    protected static native  int freeLicenseRequest(long ID);

    protected static native int installLicenseResponse(long ID, String responseStr);

    protected static native int getLicenseText(String[] errorMsg, int par4);

    protected static native int getVersion(int[] version);

    protected static native int getVersionDate(int[] date);

    // loadImageFromFile and convertImage are public and take a caller-supplied BiometricImage
    // alongside a byte[][] buffer.
    public static native int loadImageFromFile(String filePath, 
            int resolution, byte[][] buffer, BiometricImage info);

    public static native int convertImage(int width, int height, 
            int modality, byte[] pixels,
            int bufferSize, int channels, int compressionRate, int fingerQuality, int format, int resolution, int scannerType, 
            BiometricImage info,
            byte[][] buffer, int newFormat);

    protected static native int getProductName(String[] productName);
    
    // InstallLicense is the only public license method, and unlike installLicenseText it takes no
    // error-message array.
    public static native int InstallLicense(String LicenseFilepath, String FingerPrintString);
}
