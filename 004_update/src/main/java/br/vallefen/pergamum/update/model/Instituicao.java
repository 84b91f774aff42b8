/*
 * Serializable bean for one Instituicao, with a numeric id, an integer code, name and sigla
 * strings, two URL strings and optional links to two property objects. Neither constructor sets
 * those two links, so they stay null until their setters are called. A PropriedadesConsulta also
 * points back to an Instituicao, so the object graph can hold cycles, which Java serialization
 * handles by writing each shared object once.
 */
package br.vallefen.pergamum.update.model;

import java.io.Serializable;

public class Instituicao implements Serializable {

	private static final long serialVersionUID = -4079121400256617628L;
	
	private long id;
	private int codigo;
	private String nome;
	private String sigla;
	private String urlPergamumweb;
	private String urlConsulta;
	private PropriedadesPergamumWeb pergamumweb;
	private PropriedadesConsulta consulta;
	
	public Instituicao(){}
	
	/**
	 * Leaves id at its default 0, so use the six-argument form or setId to give it a value.
	 */
	public Instituicao(int codigo, String nome, String sigla, String urlPergamumweb, String urlConsulta) {
		this.codigo = codigo;
		this.nome = nome;
		this.sigla = sigla;
		this.urlPergamumweb = urlPergamumweb;
		this.urlConsulta = urlConsulta;
	}

	/**
	 * Same as the five-argument form plus id, and it still leaves pergamumweb and consulta null.
	 */
	public Instituicao(long id, int codigo, String nome, String sigla, String urlPergamumweb, String urlConsulta) {
		this.id = id;
		this.codigo = codigo;
		this.nome = nome;
		this.sigla = sigla;
		this.urlPergamumweb = urlPergamumweb;
		this.urlConsulta = urlConsulta;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public String getUrlPergamumweb() {
		return urlPergamumweb;
	}

	public void setUrlPergamumweb(String urlPergamumweb) {
		this.urlPergamumweb = urlPergamumweb;
	}

	public String getUrlConsulta() {
		return urlConsulta;
	}

	public void setUrlConsulta(String urlConsulta) {
		this.urlConsulta = urlConsulta;
	}

	public PropriedadesPergamumWeb getPergamumweb() {
		return pergamumweb;
	}

	public void setPergamumweb(PropriedadesPergamumWeb pergamumweb) {
		this.pergamumweb = pergamumweb;
	}

	public PropriedadesConsulta getConsulta() {
		return consulta;
	}

	public void setConsulta(PropriedadesConsulta consulta) {
		this.consulta = consulta;
	}

}
