/*
 * Shows a modal dialog while the SDK captures. showCaptureDialog registers the sample as the SDK's
 * listener, and setVisible blocks the caller until the dialog is disposed. Plugged scanners get
 * the same listener, and their frames are painted on the panel. A captured image is stored and
 * closes the dialog, so showCaptureDialog returns it and stops the SDK in its finally block.
 */
package cyvofen.biometric.samples.capture;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import cyvofen.biometric.BiometricImage;
import cyvofen.biometric.BiometricSDK;
import cyvofen.biometric.BiometricScanner;
import cyvofen.biometric.CaptureEventListener;
import cyvofen.biometric.JBiometricPanel;

/**
 * A modal capture dialog: shows the message and the frames as they arrive from the scanners, and
 * closes on the first captured image.
 */
public class CaptureDialogSample implements CaptureEventListener {

	private final JDialog dialog;
	private final JBiometricPanel panel = new JBiometricPanel();
	/**
	 * Volatile because onCaptureEvent writes it and the thread blocked in setVisible reads it
	 * afterwards; it stays null if the dialog closes first.
	 */
	private volatile BiometricImage image;

	private CaptureDialogSample(Component parent, String message) {
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		dialog = new JDialog(owner, message, Dialog.ModalityType.APPLICATION_MODAL);
		panel.setPreferredSize(new Dimension(320, 400));
		dialog.add(new JLabel(message), BorderLayout.NORTH);
		dialog.add(panel, BorderLayout.CENTER);
	}

	public static BiometricImage showCaptureDialog(Component parent) {
		return showCaptureDialog(parent, "Place your finger on the scanner");
	}

	/**
	 * @return the captured image, or null when the dialog was closed before a capture
	 */
	public static BiometricImage showCaptureDialog(Component parent, String message) {
		CaptureDialogSample sample = new CaptureDialogSample(parent, message);
		BiometricSDK.StartSDK(sample);
		try {
			sample.dialog.pack();
			sample.dialog.setLocationRelativeTo(parent);
			sample.dialog.setVisible(true);
			// setVisible returns only once the dialog is no longer shown, whether the
			// IMAGE_CAPTURED handler or the user closed it.
			return sample.image;
		} finally {
			sample.dialog.dispose();
			BiometricSDK.StopSDK(sample);
		}
	}

	@Override
	public void onCaptureEvent(CaptureEventType eventType, BiometricScanner source, BiometricImage scannedImage) {
		switch (eventType) {
		case PLUG:
			source.addCaptureEventListener(this);
			break;
		case IMAGE_FRAME:
			panel.setImage(scannedImage);
			break;
		case IMAGE_CAPTURED:
			image = scannedImage;
			// Disposed on the event queue as Swing requires; a second capture that arrives before
			// this runs replaces the stored image.
			EventQueue.invokeLater(dialog::dispose);
			break;
		default:
			break;
		}
	}
}
