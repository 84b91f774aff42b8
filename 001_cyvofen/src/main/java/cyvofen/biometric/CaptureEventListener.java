package cyvofen.biometric;

/**
 * This interface must be implemented and registered in order to receive
 * events from the scanner.
 */
public interface CaptureEventListener
{
	/**
	 * This defines various events that can be provided by the scanner.
	 */
	public static enum CaptureEventType
	{
		/**
		 * Scanner has been unplugged.
		 */
		UNPLUG,

		/**
		 * Scanner has been plugged.
		 */
		PLUG,

		/**
		 * Finger has been removed from the surface.
		 */
		REMOVED,

		/**
		 * Finger has been placed onto the surface.
		 */
		PLACED,

		/**
		 * A new frame has been scanned.
		 */
		IMAGE_FRAME,

		/**
		 * An image has been fully captured.
		 */
		IMAGE_CAPTURED,

		/**
		 * Asks for the finger to be removed.
		 */
		REMOVE_FINGER,

		/**
		 * A scanner has finished being plugged.
		 */
		PLUG_FINISHED,

		/**
		 * This event indicates a sun reflection over the scan area.
		 */
		SUN_REFLECTION_DETECTED,

		/**
		 * This event indicates the disappearance of a sun reflection over the
		 * scan area.
		 */
		SUN_REFLECTION_REMOVED,

		/**
		 * This event indicates a fake finger was detected over the scan area.
		 */
		FAKE_FINGER_DETECTED,

		/**
		 * This event indicates the disappearance of a fake finger over the scan
		 * area.
		 */
		FAKE_FINGER_REMOVED
	}

	/**
	 * Notifies the implementing class of an event occurring within the source
	 * scanner.
	 * @param eventType The event type
	 * @param source The source scanner
	 * @param scannedImage The image that has just been scanned, or
	 *                     null if not applicable.
	 */
	void onCaptureEvent(CaptureEventType eventType, BiometricScanner source, BiometricImage scannedImage);
}
