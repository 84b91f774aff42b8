/*
 * Drives the applet the way the page does: init, then template reads, validations, error codes and
 * destroy. The status text is checked after each step.
 */
package br.vallefen.pergamum.biometria;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Nitgen applet as the page calls it, with a finger image on the simulated reader. */
public class NitgenAppletTest {

	NitgenApplet applet;

	@Before
	public void init() throws Exception {
		Digitais.dedoA();
		applet = new NitgenApplet();
		applet.init();
	}

	@After
	public void destroy() {
		// destroyFechaOLeitor already destroys the applet, which clears the static flag, so this
		// skips a second destroy.
		if (NitgenApplet.isLeitorAtivado)
			applet.destroy();
	}

	@Test
	public void leituraEValidacaoDaDigital() throws Exception {
		String fir = applet.getTemplate();
		assertNotNull(fir);
		assertTrue(Digitais.status(applet).contains("Leitura biométrica realizada com sucesso."));
		assertNotNull(applet.getBiometria());
		assertTrue(applet.getIsBiometriaValida(fir));
		assertTrue(Digitais.status(applet).contains("Biometria Válida!"));

		Digitais.dedoB();
		// The FIR from the first read stops validating once dedoB is called, and a blank string is
		// rejected too.
		assertFalse(applet.getIsBiometriaValida(fir));
		assertFalse(applet.getIsBiometriaValida(" "));
		assertTrue(Digitais.status(applet).contains("Biometria Inválida!"));
	}

	@Test
	public void capturaSemDedoEsgotaOTempo() throws Exception {
		Digitais.retira();
		assertNull(applet.getTemplate());
		assertTrue(Digitais.status(applet).contains("Tempo esgotado!"));
		assertEquals(515, applet.getCodErro());
		// Reading the code clears it: 515 the first time, 0 right after.
		assertEquals(0, applet.getCodErro());
	}

	@Test
	public void templateIlegivelEErro() throws Exception {
		assertFalse(applet.getIsBiometriaValida("não é um FIR"));
		// An unreadable FIR leaves code 264, which getMensagemErro turns into this message.
		assertEquals("Falha na captura da digital! Erro número 264.", applet.getMensagemErro(applet.getCodErro()));
	}

	@Test
	public void destroyFechaOLeitor() {
		assertTrue(NitgenApplet.isLeitorAtivado);
		applet.destroy();
		assertFalse(NitgenApplet.isLeitorAtivado);
	}
}
