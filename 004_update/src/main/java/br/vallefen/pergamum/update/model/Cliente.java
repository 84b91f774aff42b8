/*
 * Holds one client record as a mutable, serializable bean made of scalar fields, two lists and
 * references to several property objects, filled through setters or the all-field constructor.
 * Nothing is validated or copied, so each getter returns the very value, object or list that was
 * last stored, and a change made through one holder of a shared object shows in every other.
 * Serializing a Cliente also writes each non-null referenced object, so each of those must itself
 * be Serializable or serialization fails.
 */
package br.vallefen.pergamum.update.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Cliente implements Serializable {

	/**
	 * Fixed stream identifier: Java accepts compatible changes, such as added fields, while it
	 * stays the same, and rejects previously serialized data once it changes.
	 */
	private static final long serialVersionUID = 3876066932509565040L;

	private long id;
	private String status;
	private String endereco;
	private List<Instituicao> instituicoes;
	private Pessoa pessoa;
	/**
	 * Date objects are mutable and stored by reference, so a caller that later changes the Date it
	 * passed in also changes this record.
	 */
	private Date dataUltimaAtualizacao;
	private Date dataAtual;
	private String versao;
	private String subversao;
	/**
	 * Version pairs are kept as plain strings, so comparing the current pair with the new pair is
	 * textual unless the caller parses them.
	 */
	private String novaVersao;
	private String novaSubversao;
	private PropriedadesPergamumWeb pergamumWeb;
	private List<PropriedadesConsulta> consultas;
	private PropriedadesBancoDados bancoDados;
	private String ipPergamumWeb;
	private String ipConsulta;
	private Log log;
	private StatusAtualizacao statusAtualizacao;
	
	/**
	 * Leaves id at 0 and every reference null, including both lists, so a caller must set a list
	 * before adding to it.
	 */
	public Cliente(){}

	/**
	 * Assigns all eighteen fields directly: null arguments are accepted, and each list passed in
	 * is kept as the same object, not copied.
	 */
	public Cliente(long id, String status, String endereco, List<Instituicao> instituicoes, Pessoa pessoa,
			Date dataUltimaAtualizacao, Date dataAtual, String versao, String subversao, String novaVersao,
			String novaSubversao, PropriedadesPergamumWeb pergamumWeb, List<PropriedadesConsulta> consultas,
			PropriedadesBancoDados bancoDados, String ipPergamumWeb, String ipConsulta, Log log,
			StatusAtualizacao statusAtualizacao) {
		this.id = id;
		this.status = status;
		this.endereco = endereco;
		this.instituicoes = instituicoes;
		this.pessoa = pessoa;
		this.dataUltimaAtualizacao = dataUltimaAtualizacao;
		this.dataAtual = dataAtual;
		this.versao = versao;
		this.subversao = subversao;
		this.novaVersao = novaVersao;
		this.novaSubversao = novaSubversao;
		this.pergamumWeb = pergamumWeb;
		this.consultas = consultas;
		this.bancoDados = bancoDados;
		this.ipPergamumWeb = ipPergamumWeb;
		this.ipConsulta = ipConsulta;
		this.log = log;
		this.statusAtualizacao = statusAtualizacao;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * client's list directly.
	 */
	public List<Instituicao> getInstituicoes() {
		return instituicoes;
	}

	public void setInstituicoes(List<Instituicao> instituicoes) {
		this.instituicoes = instituicoes;
	}

	public Pessoa getPessoa() {
		return pessoa;
	}

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	public Date getDataUltimaAtualizacao() {
		return dataUltimaAtualizacao;
	}

	public void setDataUltimaAtualizacao(Date dataUltimaAtualizacao) {
		this.dataUltimaAtualizacao = dataUltimaAtualizacao;
	}

	public Date getDataAtual() {
		return dataAtual;
	}

	public void setDataAtual(Date dataAtual) {
		this.dataAtual = dataAtual;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getSubversao() {
		return subversao;
	}

	public void setSubversao(String subversao) {
		this.subversao = subversao;
	}

	public String getNovaVersao() {
		return novaVersao;
	}

	public void setNovaVersao(String novaVersao) {
		this.novaVersao = novaVersao;
	}

	public String getNovaSubversao() {
		return novaSubversao;
	}

	public void setNovaSubversao(String novaSubversao) {
		this.novaSubversao = novaSubversao;
	}
	
	

	public PropriedadesPergamumWeb getPergamumWeb() {
		return pergamumWeb;
	}

	public void setPergamumWeb(PropriedadesPergamumWeb pergamumWeb) {
		this.pergamumWeb = pergamumWeb;
	}

	/**
	 * Returns the live list, and it is null on an object built with the no-argument constructor
	 * until setConsultas is called.
	 */
	public List<PropriedadesConsulta> getConsultas() {
		return consultas;
	}

	public void setConsultas(List<PropriedadesConsulta> consultas) {
		this.consultas = consultas;
	}

	public PropriedadesBancoDados getBancoDados() {
		return bancoDados;
	}

	public void setBancoDados(PropriedadesBancoDados bancoDados) {
		this.bancoDados = bancoDados;
	}

	public String getIpPergamumWeb() {
		return ipPergamumWeb;
	}

	public void setIpPergamumWeb(String ipPergamumWeb) {
		this.ipPergamumWeb = ipPergamumWeb;
	}

	public String getIpConsulta() {
		return ipConsulta;
	}

	public void setIpConsulta(String ipConsulta) {
		this.ipConsulta = ipConsulta;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public StatusAtualizacao getStatusAtualizacao() {
		return statusAtualizacao;
	}

	public void setStatusAtualizacao(StatusAtualizacao statusAtualizacao) {
		this.statusAtualizacao = statusAtualizacao;
	}
	
}
