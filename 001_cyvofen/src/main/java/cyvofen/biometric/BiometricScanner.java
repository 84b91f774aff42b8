package cyvofen.biometric;

import cyvofen.biometric.BiometricException.CaptureAlreadyStartedException;
import cyvofen.biometric.BiometricException.CaptureNotStartedException;
import cyvofen.biometric.BiometricException.FailException;
import cyvofen.biometric.BiometricException.FeatureNotAvailableForFreeException;
import cyvofen.biometric.BiometricException.FeatureNotLicensedException;
import cyvofen.biometric.BiometricException.ScannerNotPluggedException;

/**
 * An interface that represents a biometric scanning device
 */
public interface BiometricScanner {

	/**
	 * Get the unique name of the this biometric scanner.
	 * This may not be a human-readable name, but it is unique.
	 * 
	 * @return the fully descriptive name of this biometric scanner.
	 */
	public String getUniqueName();

	/**
	 * Get the friendly name of this biometric scanner.
	 * 
	 * @return the friendly name of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getName() throws ScannerNotPluggedException;

	/**
	 * Get the name of this biometric scanner vendor.
	 * 
	 * @return the vendor name of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getVendor() throws ScannerNotPluggedException;

	/**
	 * Get the product name of this biometric scanner.
	 * 
	 * @return the product name of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getProductName() throws ScannerNotPluggedException;

	/**
	 * Get the serial number of this biometric scanner.
	 * 
	 * @return the serial number of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getSerialNumber() throws ScannerNotPluggedException;

	/**
	 * Get the physical address of this biometric scanner.
	 * 
	 * @return the physical address of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getAddress() throws ScannerNotPluggedException;

	/**
	 * Get the version string of this biometric scanner.
	 * 
	 * @return the version string of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getVersion() throws ScannerNotPluggedException;

	/**
	 * Get the hardware version string of this biometric scanner.
	 * 
	 * @return the hardware version string of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getHardwareVersion() throws ScannerNotPluggedException;

	/**
	 * Get the firmware version string of this biometric scanner.
	 * 
	 * @return the firmware version string of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getFirmwareVersion() throws ScannerNotPluggedException;

	/**
	 * Get the software version string of this biometric scanner.
	 * 
	 * @return the software version string of this biometric scanner.
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 */
	public String getSoftwareVersion() throws ScannerNotPluggedException;

	/**
	 * Add the specified capture listener to receive capture events from this biometric scanner.
	 *  
	 * @param listener the listener to add.
	 * 
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 * @throws CaptureNotStartedException the capture thread has not be started but has been explicitely requested.
	 * @throws CaptureAlreadyStartedException the capture thread has already been started for the specified listener but has been requested for the same listener.
	 * @throws FailException undefined or unknown error happened while trying to start the capture thread.
	 * @throws FeatureNotLicensedException the current installed license does not allow access to the Fingerprint Scanners detection module.
	 * @throws FeatureNotAvailableForFreeException the Fingerprint Scanners detection module is not available for free users.
	 */
	public void addCaptureEventListener(CaptureEventListener listener)
			throws CaptureNotStartedException, ScannerNotPluggedException,
			CaptureAlreadyStartedException, FailException,
			FeatureNotLicensedException, FeatureNotAvailableForFreeException;

	/**
	 * Remove the specified capture listener.
	 *  
	 * @param listener the listener to remove.
	 * 
	 * @throws ScannerNotPluggedException if this biometric scanner has been unplugged from the computer
	 * @throws CaptureNotStartedException the capture thread has not be started but has been explicitely requested.
	 */
	public void removeCaptureEventListener(CaptureEventListener listener) throws CaptureNotStartedException,
			ScannerNotPluggedException;
}
