package br.vallefen.pergamum.update.model;

import java.io.Serializable;

/**
 * Servlet container of a PergamumWeb installation.
 */
public class PropriedadesContainer implements Serializable {

	private static final long serialVersionUID = 1L;

}
