/*
 * Serializable bean with the settings of one deployment: a version pair, an application name, root
 * and temporary paths, a write flag, an address, references to operating system, container and
 * Java property objects, and a list of Instituicao. Setters store their arguments as given, and
 * the getters hand back the same objects, including the live list.
 */
package br.vallefen.pergamum.update.model;

import java.io.Serializable;
import java.util.List;

public class PropriedadesPergamumWeb implements Serializable {

	private static final long serialVersionUID = 1586013828717139038L;
	private long id;
    private String versao;
    private String subVersao;
    private String nomeApp;
    private String raizApp;
    private String caminhoTemp;
    /**
     * Defaults to false when the setter is never called.
     */
    private boolean podeGravar;
	private String endereco;
    private PropriedadesSistemaOperacial sistemaOperacial;
    private PropriedadesContainer container;
    private PropriedadesJava java;
    /**
     * Starts null, not empty, so callers check for null or call setInstituicoes before adding.
     * Each Instituicao may point back to this object through its pergamumweb field, so the graph
     * can be cyclic.
     */
    private List<Instituicao> instituicoes;
    
    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public String getVersao() {
        return versao;
    }

	public void setVersao(String versao) {
		this.versao = versao;
	}

    public String getSubVersao() {
        return subVersao;
    }

	public void setSubVersao(String subVersao) {
		this.subVersao = subVersao;
	}

    public String getNomeApp() {
        return nomeApp;
    }

	public void setNomeApp(String nomeApp) {
		this.nomeApp = nomeApp;
	}

    public String getRaizApp() {
        return raizApp;
    }

	public void setRaizApp(String raizApp) {
		this.raizApp = raizApp;
	}

    public String getCaminhoTemp() {
        return caminhoTemp;
    }

	public void setCaminhoTemp(String caminhoTemp) {
		this.caminhoTemp = caminhoTemp;
	}

    public boolean isPodeGravar() {
        return podeGravar;
    }

	public void setPodeGravar(boolean podeGravar) {
		this.podeGravar = podeGravar;
	}

    public String getEndereco() {
        return endereco;
    }

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

    public PropriedadesSistemaOperacial getSistemaOperacial() {
        return sistemaOperacial;
    }

	public void setSistemaOperacial(PropriedadesSistemaOperacial sistemaOperacial) {
		this.sistemaOperacial = sistemaOperacial;
	}

	public PropriedadesContainer getContainer() {
		return container;
	}

	public void setContainer(PropriedadesContainer container) {
		this.container = container;
	}

	public PropriedadesJava getJava() {
		return java;
	}

	public void setJava(PropriedadesJava java) {
		this.java = java;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this object.
	 */
	public List<Instituicao> getInstituicoes() {
		return instituicoes;
	}

	public void setInstituicoes(List<Instituicao> instituicoes) {
		this.instituicoes = instituicoes;
	}

}
