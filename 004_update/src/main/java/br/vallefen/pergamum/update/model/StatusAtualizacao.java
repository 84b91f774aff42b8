/*
 * Serializable bean tracking the progress of an update: an id, a duration value, a numbered map of
 * steps, three lists of names and three flags. The map and lists start empty, so a new object can
 * be filled through its getters without null checks, and the flags start false.
 */
package br.vallefen.pergamum.update.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusAtualizacao implements Serializable{

	private static final long serialVersionUID = -6692908513831410575L;

	
	private long id;
	private long tempoAtualizacao;
	/**
	 * A HashMap does not iterate in key order, so reading steps in numeric order needs the keys
	 * sorted first; putting the same key twice keeps only the last text.
	 */
	private Map<Integer, String> passos = new HashMap<>();
	/**
	 * Getters return these live collections, and setters replace them with the caller's reference,
	 * so passing null brings back the null case that these initializers avoid.
	 */
	private List<String> arquivosJavaAtualizado = new ArrayList<>();
	private List<String> arquivosPhpAtualizados = new ArrayList<>();
	private List<String> scriptsExecutados = new ArrayList<>();
	/**
	 * The three flags are independent booleans, and nothing here stops atualizando and
	 * atualizacaoComErros from both being true.
	 */
	private boolean atualizando;
	private boolean atualizacaoComErros;
	private boolean errosTratados;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTempoAtualizacao() {
		return tempoAtualizacao;
	}
	public void setTempoAtualizacao(long tempoAtualizacao) {
		this.tempoAtualizacao = tempoAtualizacao;
	}
	public Map<Integer, String> getPassos() {
		return passos;
	}
	public void setPassos(Map<Integer, String> passos) {
		this.passos = passos;
	}
	public List<String> getArquivosJavaAtualizado() {
		return arquivosJavaAtualizado;
	}
	public void setArquivosJavaAtualizado(List<String> arquivosJavaAtualizado) {
		this.arquivosJavaAtualizado = arquivosJavaAtualizado;
	}
	public List<String> getArquivosPhpAtualizados() {
		return arquivosPhpAtualizados;
	}
	public void setArquivosPhpAtualizados(List<String> arquivosPhpAtualizados) {
		this.arquivosPhpAtualizados = arquivosPhpAtualizados;
	}
	public List<String> getScriptsExecutados() {
		return scriptsExecutados;
	}
	public void setScriptsExecutados(List<String> scriptsExecutados) {
		this.scriptsExecutados = scriptsExecutados;
	}
	public boolean isAtualizando() {
		return atualizando;
	}
	public void setAtualizando(boolean atualizando) {
		this.atualizando = atualizando;
	}
	public boolean isAtualizacaoComErros() {
		return atualizacaoComErros;
	}
	public void setAtualizacaoComErros(boolean atualizacaoComErros) {
		this.atualizacaoComErros = atualizacaoComErros;
	}
	public boolean isErrosTratados() {
		return errosTratados;
	}
	public void setErrosTratados(boolean errosTratados) {
		this.errosTratados = errosTratados;
	}
	
	
}
