package br.vallefen.pergamum.update.model;

import java.io.Serializable;

/**
 * Common superclass of the files sent by the update server (Pacote and Script).
 */
public class Arquivo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
