/*
 * Reads templates from the applet and checks their text form and the quality message. Also checks
 * matching between pairs, and the error codes of a rejected image and of a read with no finger.
 */
package br.vallefen.pergamum.biometria;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The Suprema applet as the page calls it, with a finger image on the simulated reader. */
public class SupremaBioMiniAppletTest {

	SupremaBioMiniApplet applet;

	@Before
	public void init() throws Exception {
		applet = new SupremaBioMiniApplet();
		applet.init();
		// The value is dropped; only the reads made after this one are asserted.
		applet.getCodErro();
	}

	@Test
	public void templatesDoMesmoDedoSaoValidos() throws Exception {
		Digitais.dedoA();
		String primeiro = applet.getTemplate();
		// A run of letters, digits, underscores and hyphens, then the literal @dados@ and a
		// decimal number.
		assertTrue(primeiro.matches("[A-Za-z0-9_-]+@dados@\\d+"));
		assertTrue(Digitais.status(applet).contains("Qualidade dos dados coletados: 100"));
		String segundo = applet.getTemplate();
		Digitais.dedoB();
		String outro = applet.getTemplate();

		assertTrue(applet.getIsBiometriaValida(primeiro, segundo));
		assertFalse(applet.getIsBiometriaValida(primeiro, outro));
		assertEquals(0, applet.getCodErro());
	}

	@Test
	public void tamanhoMaiorQueOsDadosEInvalido() throws Exception {
		Digitais.dedoA();
		String template = applet.getTemplate();
		// Only the trailing number changes, to 385, and the template then no longer validates
		// against itself.
		assertFalse(applet.getIsBiometriaValida(template, template.replaceAll("@dados@\\d+", "@dados@385")));
	}

	@Test
	public void imagemDeBaixaQualidadeERejeitada() throws Exception {
		Digitais.dedoPlano();
		assertNull(applet.getTemplate());
		assertEquals(1001, applet.getCodErro());
	}

	@Test
	public void capturaSemDedoDevolveOCodigoDoErro() throws Exception {
		Digitais.retira();
		assertNull(applet.getTemplate());
		int codigo = applet.getCodErro();
		assertNotEquals(0, codigo);
		assertEquals("Tempo de captura esgotado.", applet.getMensagemErro(codigo));
	}
}
