package cyvofen.biometric;

import static cyvofen.biometric.BiometricException.checkError;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import cyvofen.biometric.BiometricException.CaptureAlreadyStartedException;
import cyvofen.biometric.BiometricException.CaptureNotStartedException;
import cyvofen.biometric.BiometricException.FailException;
import cyvofen.biometric.BiometricException.FeatureNotLicensedException;
import cyvofen.biometric.BiometricException.HttpConnectionFailedException;
import cyvofen.biometric.BiometricException.InvalidLicenseException;
import cyvofen.biometric.BiometricException.LicenseExpiredException;
import cyvofen.biometric.BiometricException.LicenseUsersExceededException;
import cyvofen.biometric.BiometricException.NotLicensedException;
import cyvofen.biometric.BiometricException.ScannerNotPluggedException;
import cyvofen.biometric.CaptureEventListener.CaptureEventType;
import cyvofen.biometric.samples.capture.CaptureDialogSample;
import cyvofen.biometric.samples.capture.SynchronousCaptureSample;

/**
 * The Biometric API.
 * <p>
 * To start capture run {@link #StartSDK(CaptureEventListener)} and then receive {@link BiometricScanner} instances
 * using {@link CaptureEventListener#onCaptureEvent(CaptureEventType, BiometricScanner, BiometricImage)} method
 * passed in the parameter.
 * <p>
 * Alternative way to get a single scan is to use {@link #showCaptureDialog(Component)} or 
 * {@link #synchronousCapture()} methods.
 */
public final class BiometricSDK {

	static class BiometricScannerImpl implements BiometricScanner, Serializable {

		private static final long serialVersionUID = -2825317669976379746L;

		/**
		 * Different string properties order.
		 */
		enum StringCodes {
			/** Sensor friendly name */
			FriendlyName, 
			/** Vendor Name */
			VendorName, 
			/** Product Name */
			ProductName, 
			/** Serial number */
			SerialNumber, 
			/** Physical Address */
			PhysicalAddress, 
			/** Actual version of the driver of sensor */
			Version,
			/** Hardware Version of the driver of sensor */
			HardwareVersion, 
			/** Firmware Version of the driver of sensor */
			FirmwareVersion, 
			/** Sensor Software Version */
			SoftwareVersion;
		}
		
		private static Map<String, BiometricScanner> _scannerByName = 
			new TreeMap<String, BiometricScanner>();
		
		/**
		 * Returns the shared scanner instance for the given unique name, creating it on first use.
		 * @param name scanner's uniqueName
		 * @return the scanner, or <code>null</code> if name is <code>null</code>
		 */
		protected static BiometricScanner getScannerByUniqueName(String name) {
			if (name == null)
				return null;
			if (!_scannerByName.containsKey(name))
				_scannerByName.put(name, new BiometricScannerImpl(name));
			return _scannerByName.get(name);
		}
		
		String name;
			
		/**
		 * Constructor used in the current implementation should not be called directly by user. 
		 * Use {@link #getScannerByUniqueName(String)} method that receives it's uniqueName as the parameter instead.
		 */
		protected BiometricScannerImpl(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		@Override
		public int hashCode() {
			return name.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof BiometricScanner)) return false;
			BiometricScanner other = (BiometricScanner)obj;
			return getUniqueName().equals(other.getUniqueName());
		}

		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getUniqueName()
		 */
		@Override
		public String getUniqueName() {
			return name;
		}
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getName()
		 */
		@Override
		public String getName() { return getSensorString(StringCodes.FriendlyName); }
	
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getVendor()
		 */
		@Override
		public String getVendor() { return getSensorString(StringCodes.VendorName); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getProductName()
		 */
		@Override
		public String getProductName() { return getSensorString(StringCodes.ProductName); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getSerialNumber()
		 */
		@Override
		public String getSerialNumber() { return getSensorString(StringCodes.SerialNumber); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getAddress()
		 */
		@Override
		public String getAddress() { return getSensorString(StringCodes.PhysicalAddress); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getVersion()
		 */
		@Override
		public String getVersion() throws ScannerNotPluggedException { return getSensorString(StringCodes.Version); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getHardwareVersion()
		 */
		@Override
		public String getHardwareVersion()  throws ScannerNotPluggedException { return getSensorString(StringCodes.HardwareVersion); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getFirmwareVersion()
		 */
		@Override
		public String getFirmwareVersion()  throws ScannerNotPluggedException { return getSensorString(StringCodes.FirmwareVersion); }
		
		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#getSoftwareVersion()
		 */
		@Override
		public String getSoftwareVersion()  throws ScannerNotPluggedException { return getSensorString(StringCodes.SoftwareVersion); }

		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#addCaptureEventListener(cyvofen.biometric.CaptureEventListener)
		 */
		@Override
		public void addCaptureEventListener(final CaptureEventListener listener) {
			if (listener == null) throw new NullPointerException();
			final BiometricScannerImpl impl = this;
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					checkError(Native.addSensor(listener, impl.name));
					return null;
				}});
		}

		/* (non-Javadoc)
		 * @see cyvofen.biometric.BiometricScanner#removeCaptureEventListener(cyvofen.biometric.CaptureEventListener)
		 */
		@Override
		public void removeCaptureEventListener(final CaptureEventListener listener) {
			if (listener == null) throw new NullPointerException();
			final BiometricScannerImpl impl = this;
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					checkError(Native.removeSensor(listener, impl.name));
					return null;
				}});	
		}
		
		private String getSensorString(final StringCodes code) {
			final BiometricScannerImpl impl = this;
			return AccessController.doPrivileged(new PrivilegedAction<String>() {
				@Override
				public String run() {
					String[] buffer = new String[1];
					try {
						checkError(Native.getSensorString(impl.name, code.ordinal(), buffer));
					} catch (UnsupportedOperationException ex) {
						return null;
					}
					return buffer[0];
				}});			
		}

	}
	
	/**
	 * Biometric SDK software license information.
	 */
	public static final class License implements Serializable {
		
		private static final long serialVersionUID = 4428272652723815134L;
		
		private enum LicenseProperty {
			/** The complete license text */
			FULL_TEXT,
			/** The license Key */
			KEY,
			/** The license Type */
			TEXT,
			/** The registered user */
			USER
		}
		
		protected License() { ; }
		
		/**
		 * Get license information.
		 * @return installed SDK License
		 */
		public static License getLicense() {
			return AccessController.doPrivileged(new PrivilegedAction<License>() {
				@Override
				public License run() {
				try {
					License license = new License();
					String[] strPtr = new String[1];
					checkError(Native.getLicenseText(strPtr, LicenseProperty.FULL_TEXT.ordinal()));
					license.fullText = strPtr[0];
					checkError(Native.getLicenseText(strPtr, LicenseProperty.TEXT.ordinal()));
					license.text = strPtr[0];
					checkError(Native.getLicenseText(strPtr, LicenseProperty.USER.ordinal()));
					license.user = strPtr[0];
					checkError(Native.getLicenseText(strPtr, LicenseProperty.KEY.ordinal()));
					license.key = strPtr[0];
					return license;
				} catch (NotLicensedException ex) {
					return null;
				}
				} }); 
		}
		
		private String user;
		private String text;
		private String fullText;
		private String key;
		
		/**
		 * @return current serial number key.
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @return current software license registered user
		 */
		public String getUser() {
			return user;
		}

		/**
		 * @return a textual description of current license
		 */
		public String getText() {
			return text;
		}

		/**
		 * @return complete textual description of current license
		 */
		public String getFullText() {
			return fullText;
		}
		
		@Override
		public String toString() {
			return getKey();
		}
		
		@Override
		public int hashCode() {
			return getKey().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof License))
				return false;
			return ((License)obj).getKey().equals(this.getKey());
		}
	}

	private BiometricSDK() { ; }
	
	public static void InstallLicense(final String key) throws InvalidLicenseException,
	                         LicenseExpiredException, LicenseUsersExceededException,
                             HttpConnectionFailedException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				checkError(Native.InstallLicense(key, null));
				return null;
			} });
	}

	/**
	 * Installs passed license.
	 * @param license current license to be installed
	 * @throws InvalidLicenseException if license given as parameter is not valid
	 * @throws LicenseExpiredException if license maximum expiration time has been exceeded
	 * @throws LicenseUsersExceededException if maximum number of registered users for this license has been exceeded
	 */
	public static void installLicense(String license) throws InvalidLicenseException,
															 LicenseExpiredException, LicenseUsersExceededException {
		installLicense(license, null);
	}
	
	/**
	 * Installs passed license.
	 * @param license current license to be installed
	 * @param proxy the proxy to be used to access the Internet
	 * @throws InvalidLicenseException if license given as parameter is not valid
	 * @throws LicenseExpiredException if license maximum expiration time has been exceeded
	 * @throws LicenseUsersExceededException if maximum number of registered users for this license has been exceeded
	 * @throws HttpConnectionFailedException if the online activation has been requested but failed. 
	 *                                       Use {@link BiometricSDK.LicenseRequest} to activate offline.
	 */
	public static void installLicense(final String license, final Proxy proxy) throws InvalidLicenseException,
																					  LicenseExpiredException,
																					  LicenseUsersExceededException,
																					  HttpConnectionFailedException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				String[] ptrKey = new String[1];
				int ret = Native.installLicenseText(license, ptrKey);
				if (ret == 0) return null;
				String key = ptrKey[0] != null ? ptrKey[0] : license;
				new LicenseRequest(key, proxy).requestAndInstall();
				return null;
			} });
	}

	/**
	 * Starts the Biometric SDK scanners detecting thread.
	 * <p>
	 * Detection thread will send alerts to listener it's passed as parameter.
	 * @param listener the listener that will receive alerts from capture thread
	 * @throws CaptureAlreadyStartedException if the capture thread is already running
	 * @throws FeatureNotLicensedException if current license does not include the Fingerprint Scanners detection module.
	 */
	public static void StartSDK(final CaptureEventListener listener) throws CaptureAlreadyStartedException, FeatureNotLicensedException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				
				checkError(Native.startCapture(listener));
				return null;
			} });
	}

	public static void StopSDK(final CaptureEventListener listener) throws CaptureNotStartedException {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				checkError(Native.stopCapture(listener));
				return null;
			} });
		
	}

	public static BiometricImage synchronousCapture() throws InterruptedException, FeatureNotLicensedException {
		return SynchronousCaptureSample.staticCapture();
	}

	public static BiometricImage synchronousCapture(int timeout) throws InterruptedException {
		return SynchronousCaptureSample.staticCapture(timeout);
	}

	public static BiometricImage showCaptureDialog() {
		return CaptureDialogSample.showCaptureDialog(null);
	}

	public static BiometricImage showCaptureDialog(Component parent) {
		return CaptureDialogSample.showCaptureDialog(parent);
	}

	public static BiometricImage showCaptureDialog(Component parent, String message) {
		return CaptureDialogSample.showCaptureDialog(parent, message);
	}
	
	
	private static final CaptureEventType[] CaptureEventTypeOrder = {	
			CaptureEventType.PLUG,
			CaptureEventType.PLACED,
			CaptureEventType.IMAGE_FRAME,
			CaptureEventType.IMAGE_CAPTURED,
			CaptureEventType.REMOVED,
			CaptureEventType.UNPLUG
	};

	// Delivers every event type whose bit is set in eventType to the listener, in the order above.
	private static void EVENT_FILTER(CaptureEventListener listener, int eventType, String scannerName, BiometricImage image) {
		BiometricScanner scanner = BiometricScannerImpl.getScannerByUniqueName(scannerName);
		for (CaptureEventType t: CaptureEventTypeOrder)
			if ((eventType & (1 << t.ordinal())) != 0) try {
				listener.onCaptureEvent(t, scanner, image);
			} catch (Throwable throwable) {
				try {
					Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(
							Thread.currentThread(), throwable);
				} catch (Throwable e) { ; }
			}
	}

	public static Version getVersion() {
		return Version.VERSION;
	}

	public static License getLicense() {
		return License.getLicense();
	}
	
	/**
	 * Biometric SDK version information.
	 *
	 */
	public static final class Version implements Serializable {
		
		private static final long serialVersionUID = 5027927547243121361L;
		protected static Version VERSION = getVersion();
		
		protected Version() { ; }
		
		/**
		 * Get the SDK version information.
		 * @return SDK Version instance.
		 */
		public static Version getVersion() { 
			return AccessController.doPrivileged(new PrivilegedAction<Version>() {
				@Override
				public Version run() {
			Version result = new Version();
			int[] date = new int[6];
			String[] prod = new String[1];
			checkError(Native.getVersion(result.version));
			checkError(Native.getVersionDate(date));
			checkError(Native.getProductName(prod));
			result.date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			result.date.set(date[0], date[1] - 1, date[2], date[3], date[4], date[5]);
			result.prodName = prod[0];
			return result;
		} });
		}
		
		private int[] version = new int[4];
		/**
		 * @return The library major version number
		 */
		public int getMajor() {
			return version[0];
		}
		/**
		 * @return the library minor version number
		 */
		public int getMinor() {
			return version[1];
		}
		/**
		 * @return the library revision number
		 */
		public int getRevision() {
			return version[2];
		}
		/**
		 * @return the library build number
		 */
		public int getBuild() {
			return version[3];
		}
		/**
		 * @return version numbers composition ( {@link #getMajor()}, {@link #getMinor()}, {@link #getRevision()}, {@link #getBuild()}
		 */
		public int[] getVersionNumbers() {
			return new int[] { version[0], version[1], version[2], version[3] };
		}
		private String prodName;
		/**
		 * @return the SDK product name.
		 */
		public String getLibraryName() {
			return prodName;
		}
		private GregorianCalendar date;
		/**
		 * @return library build date
		 */
		public GregorianCalendar getBuildDate() {
			return date;
		}
		
		@Override
		public String toString() {
			return prodName + " " + version[0] + "." + version[1] + "." + version[2] + "." + version[3]
					+ " (built on " + DateFormat.getDateTimeInstance().format(date.getTime()) + ")";
		}
	}

	public static class LicenseRequest {
		
		long nativeRequestPtr = 0;
		Proxy proxy = null;

		public LicenseRequest(String key) throws InvalidLicenseException {
			this(key, null);
		}
		
		public LicenseRequest(final String key, Proxy proxy) throws InvalidLicenseException {
			this.proxy = proxy;
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					String[] ptrHost = new String[1];
					int[] ptrPort = new int[1];
					String[] ptrPath = new String[1];
					String[] ptrBody = new String[1];
					long[] ptrRequest = new long[1];
					checkError(Native.makeLicenseRequest(key, ptrRequest, ptrHost, ptrPort, ptrPath, ptrBody));
					nativeRequestPtr = ptrRequest[0];
					body = ptrBody[0];
					try {
						url = new URL("http", ptrHost[0], ptrPort[0], ptrPath[0]);	
					} catch (Exception e) {
						throw new FailException(e);
					}
					return null;
				} });
		}
		
		@Override
		protected void finalize() {
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					Native.freeLicenseRequest(nativeRequestPtr);
					nativeRequestPtr = 0;
					return null;
				} });
		}
		
		URL url;
		public URL getUrl() { return url; }

		String body;
		public String getRequestBody() { return body; }
		
		public Proxy getProxy() { return proxy; }
		
		public void requestAndInstall()
				throws HttpConnectionFailedException, InvalidLicenseException,
					   LicenseExpiredException, LicenseUsersExceededException {
			String response = null;
			try {
			  response = makeRequest();
			} catch (Exception e) {
			  throw new HttpConnectionFailedException(e);
			}
			installResponse(response);
		}

		public void installResponse(final String response)
		throws InvalidLicenseException, LicenseExpiredException, LicenseUsersExceededException
		{
			if (response == null) throw new NullPointerException("response");
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				@Override
				public Void run() {
					checkError(Native.installLicenseResponse(nativeRequestPtr, response));
					return null;
			} });
		}
		
		public String makeRequest() throws IOException {
			System.setProperty("java.net.useSystemProxies", "true");
			try {
				return AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
					@Override					
					public String run() throws IOException {
						
						HttpURLConnection con = (HttpURLConnection)(
									proxy == null ? getUrl().openConnection() : getUrl().openConnection(getProxy()));
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setAllowUserInteraction(true);
						con.setInstanceFollowRedirects(true);
				
						byte[] data = getRequestBody().getBytes("UTF-8");
						con.setRequestProperty("User-Agent", "Cyvofen Java");
						con.setRequestProperty("Accept", "text/plain");
						con.setRequestProperty("Accept-Charset", "utf-8");
						con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						con.setRequestProperty("Content-Length", Integer.toString(data.length));
				
				        OutputStream out = con.getOutputStream();
				        out.write(data);
				        out.close();
				        		
				        Reader in = new InputStreamReader(con.getInputStream(), "UTF-8");
                                             
                        StringWriter response = new StringWriter();
                        char[] buf = new char[2048];
                        while (true) {
                                int len = in.read(buf);
                                if (len < 0) break;
                                response.write(buf, 0, len);
                        }
                        return response.toString();
					}});
			} catch (PrivilegedActionException e) {
				if (e.getCause() instanceof IOException)
					throw (IOException)e.getCause();
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException)e.getCause();
				throw new RuntimeException(e.getCause());
			}
			
		}
	}
}
