package br.vallefen.pergamum.update.model;

import java.io.Serializable;
import java.util.List;

/**
 * PHP runtime of a Consulta installation: its version and loaded modules.
 */
public class PropriedadesPHP implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versao;
	private List<String> modulos;

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public List<String> getModulos() {
		return modulos;
	}

	public void setModulos(List<String> modulos) {
		this.modulos = modulos;
	}

}
