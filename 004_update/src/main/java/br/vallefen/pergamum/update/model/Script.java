/*
 * Serializable holder extending Arquivo that pairs a script text with its script kind, database
 * kind and a long timestamp, all set through setters after default construction.
 */
package br.vallefen.pergamum.update.model;

import br.vallefen.pergamum.update.enums.BancoDadosEnum;
import br.vallefen.pergamum.update.enums.ScriptEnum;

import java.io.Serializable;

public class Script extends Arquivo implements Serializable{

	private static final long serialVersionUID = -8048273923427116746L;
	
	private ScriptEnum tipoScript;
	private BancoDadosEnum bancoDados;
	/**
	 * A raw long, not a Date, and it stays 0 until setData is called.
	 */
	private long data;
	private String script;

	public ScriptEnum getTipoScript() {
		return tipoScript;
	}

	public void setTipoScript(ScriptEnum tipoScript) {
		this.tipoScript = tipoScript;
	}

	public BancoDadosEnum getBancoDados() {
		return bancoDados;
	}

	public void setBancoDados(BancoDadosEnum bancoDados) {
		this.bancoDados = bancoDados;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

}
