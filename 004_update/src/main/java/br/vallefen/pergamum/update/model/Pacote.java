/*
 * Serializable data holder extending Arquivo that carries a package kind, an operation kind, a
 * size, a timestamp, raw content bytes, a destination address string and three path strings. It
 * has only the implicit no-argument constructor, so each field starts as 0 or null and is filled
 * through setters.
 */
package br.vallefen.pergamum.update.model;

import br.vallefen.pergamum.update.enums.OperacaoEnum;
import br.vallefen.pergamum.update.enums.PacoteEnum;

import java.io.Serializable;

public class Pacote extends Arquivo implements Serializable {

	private static final long serialVersionUID = -8574385008569822527L;
	
	private PacoteEnum tipoPacote;
	private OperacaoEnum tipoOperacao;
	/**
	 * Stored apart from dados, and nothing here keeps it equal to dados.length.
	 */
	private long tamanho;
	/**
	 * Kept as a long, unlike the Date used by Cliente, so the caller converts between the two.
	 */
	private long dataUltimaAtualizacao;
	/**
	 * The array is stored and returned by reference, so writing into the returned array changes
	 * this package's content, and the whole array goes into the stream when the object is
	 * serialized.
	 */
	private byte[] dados;
	private String ipDestino;
	private String caminhoRelativo;
	private String caminhoAbsoluto;
	private String caminhoTemporario;


	public PacoteEnum getTipoPacote() {
		return tipoPacote;
	}

	public void setTipoPacote(PacoteEnum tipoPacote) {
		this.tipoPacote = tipoPacote;
	}

	public OperacaoEnum getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(OperacaoEnum tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public long getTamanho() {
		return tamanho;
	}

	public void setTamanho(long tamanho) {
		this.tamanho = tamanho;
	}

	public long getDataUltimaAtualizacao() {
		return dataUltimaAtualizacao;
	}

	public void setDataUltimaAtualizacao(long dataUltimaAtualizacao) {
		this.dataUltimaAtualizacao = dataUltimaAtualizacao;
	}

	public byte[] getDados() {
		return dados;
	}

	public void setDados(byte[] dados) {
		this.dados = dados;
	}

	public String getIpDestino() {
		return ipDestino;
	}

	public void setIpDestino(String ipDestino) {
		this.ipDestino = ipDestino;
	}

	public String getCaminhoRelativo() {
		return caminhoRelativo;
	}

	public void setCaminhoRelativo(String caminhoRelativo) {
		this.caminhoRelativo = caminhoRelativo;
	}

	public String getCaminhoAbsoluto() {
		return caminhoAbsoluto;
	}

	public void setCaminhoAbsoluto(String caminhoAbsoluto) {
		this.caminhoAbsoluto = caminhoAbsoluto;
	}

	public String getCaminhoTemporario() {
		return caminhoTemporario;
	}

	public void setCaminhoTemporario(String caminhoTemporario) {
		this.caminhoTemporario = caminhoTemporario;
	}

}
