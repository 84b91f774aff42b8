package br.vallefen.pergamum.update.model;

import java.io.Serializable;

/**
 * Java runtime of a PergamumWeb installation.
 */
public class PropriedadesJava implements Serializable {

	private static final long serialVersionUID = 1L;

}
