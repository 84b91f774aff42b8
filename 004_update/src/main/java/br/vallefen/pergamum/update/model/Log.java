package br.vallefen.pergamum.update.model;

import java.io.Serializable;

/**
 * Update log of a client.
 */
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

}
