/*
 * Holds the operating-system properties of the machine that serves an installation, as plain
 * fields behind getters and setters with no checks. The update server's test reads it back through
 * an object stream inside each Consulta's properties, so it must stay serializable.
 */
package br.vallefen.pergamum.update.model;

import br.vallefen.pergamum.update.enums.SistemaOperacionalEnum;

import java.io.Serializable;

/**
 * Operating system of the machine that serves an installation.
 */
public class PropriedadesSistemaOperacial implements Serializable {

	/**
	 * The serializer checks this value, so the reading side has to have the same one or reading
	 * the stream fails.
	 */
	private static final long serialVersionUID = 1L;

	private SistemaOperacionalEnum sistemaOperacional;
	private String versao;
	/**
	 * The update server's test expects this to equal the server JVM's os.arch system property.
	 */
	private String arquitetura;
	private String separadorArquivo;

	public SistemaOperacionalEnum getSistemaOperacional() {
		return sistemaOperacional;
	}

	public void setSistemaOperacional(SistemaOperacionalEnum sistemaOperacional) {
		this.sistemaOperacional = sistemaOperacional;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getArquitetura() {
		return arquitetura;
	}

	public void setArquitetura(String arquitetura) {
		this.arquitetura = arquitetura;
	}

	public String getSeparadorArquivo() {
		return separadorArquivo;
	}

	public void setSeparadorArquivo(String separadorArquivo) {
		this.separadorArquivo = separadorArquivo;
	}

}
