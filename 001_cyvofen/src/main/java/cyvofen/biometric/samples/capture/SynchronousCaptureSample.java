package cyvofen.biometric.samples.capture;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cyvofen.biometric.BiometricImage;
import cyvofen.biometric.BiometricSDK;
import cyvofen.biometric.BiometricScanner;
import cyvofen.biometric.CaptureEventListener;

/**
 * Captures a single image synchronously: starts the SDK with itself as listener, listens to each
 * scanner that is plugged, waits for the first image captured during each call, then stops the SDK.
 */
public class SynchronousCaptureSample implements CaptureEventListener {

	private volatile CountDownLatch captured;
	private volatile BiometricImage image;

	public static BiometricImage staticCapture() throws InterruptedException {
		return new SynchronousCaptureSample().capture(Integer.MAX_VALUE);
	}

	public static BiometricImage staticCapture(int timeout) throws InterruptedException {
		return new SynchronousCaptureSample().capture(timeout);
	}

	/**
	 * @param timeout milliseconds to wait for the image
	 * @return the captured image, or null when none came in time
	 */
	public BiometricImage capture(int timeout) throws InterruptedException {
		captured = new CountDownLatch(1);
		image = null;
		BiometricSDK.StartSDK(this);
		try {
			captured.await(timeout, TimeUnit.MILLISECONDS);
			return image;
		} finally {
			BiometricSDK.StopSDK(this);
		}
	}

	@Override
	public void onCaptureEvent(CaptureEventType eventType, BiometricScanner source, BiometricImage scannedImage) {
		if (eventType == CaptureEventType.PLUG) {
			source.addCaptureEventListener(this);
		} else if (eventType == CaptureEventType.IMAGE_CAPTURED) {
			image = scannedImage;
			captured.countDown();
		}
	}
}
