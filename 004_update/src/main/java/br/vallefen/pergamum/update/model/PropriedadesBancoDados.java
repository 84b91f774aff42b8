/*
 * Serializable bean holding one database connection profile: the database kind, url, baseDados and
 * urlReduzida strings, usuario and senha strings, a version and one flag. Fields start as 0, null
 * or false, and every setter stores its argument unchanged without checks.
 */
package br.vallefen.pergamum.update.model;

import br.vallefen.pergamum.update.enums.BancoDadosEnum;

import java.io.Serializable;

public class PropriedadesBancoDados implements Serializable {

	private static final long serialVersionUID = 2027233362548205121L;
	
	private long id;
	/**
	 * Enum values are serialized by constant name, so renaming MSSQL or ORACLE makes previously
	 * stored data unreadable, while the label from getValor is not written at all.
	 */
	private BancoDadosEnum bancoDados;
	private String url;
    private String baseDados;
    private String urlReduzida;
    private String usuario;
    private String senha;
    private String versao;
    /**
     * Defaults to false, so a profile reports false unless setPodeExecutar(true) was called.
     */
    private boolean podeExecutar;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public BancoDadosEnum getBancoDados() {
		return bancoDados;
	}

	public void setBancoDados(BancoDadosEnum bancoDados) {
		this.bancoDados = bancoDados;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseDados() {
		return baseDados;
	}

	public void setBaseDados(String baseDados) {
		this.baseDados = baseDados;
	}
	
	public String getUrlReduzida() {
		return urlReduzida;
	}

	public void setUrlReduzida(String urlReduzida) {
		this.urlReduzida = urlReduzida;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public boolean isPodeExecutar() {
		return podeExecutar;
	}

	public void setPodeExecutar(boolean podeExecutar) {
		this.podeExecutar = podeExecutar;
	}

}
