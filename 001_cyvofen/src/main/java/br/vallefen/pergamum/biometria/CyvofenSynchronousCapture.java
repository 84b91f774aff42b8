package br.vallefen.pergamum.biometria;

import cyvofen.biometric.samples.capture.SynchronousCaptureSample;

/**
 * The DigiScan applet's synchronous capture: the SDK sample's, under the name the applet uses.
 */
public class CyvofenSynchronousCapture extends SynchronousCaptureSample {
}
