package br.vallefen.pergamum.biometria;

import static org.junit.Assert.*;

import org.junit.Test;

import cyvofen.biometric.BiometricException;

/** The DigiScan applet as the page calls it: its placeholder key is refused, so reading stays closed. */
public class DigiScanFS80AppletTest {

	@Test
	public void behindTheLicenceReadingAndMatchingAreRefused() {
		DigiScanFS80Applet applet = new DigiScanFS80Applet();
		applet.init();
		try {
			applet.getTemplate();
			fail();
		} catch (BiometricException.FeatureNotLicensedException e) {
			// not licensed
		}
		try {
			applet.getIsBiometriaValida("AAAA", "AAAA");
			fail();
		} catch (BiometricException.FeatureNotLicensedException e) {
			// not licensed
		}
		assertEquals(0, applet.getCodErro());
		applet.destroy();
	}
}
