package br.vallefen.pergamum.update.model;

import java.io.Serializable;

/**
 * Person linked to a client.
 */
public class Pessoa implements Serializable {

	private static final long serialVersionUID = 1L;

}
