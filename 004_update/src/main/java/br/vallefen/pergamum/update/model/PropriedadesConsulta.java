/*
 * Serializable bean for one set of consulta settings: URL, port, a version pair, root and
 * temporary paths, a write flag, an address, operating system and PHP property objects, an owning
 * Instituicao and a container name. All fields are stored as given with no validation, and a new
 * object starts with zeros, nulls and false.
 */
package br.vallefen.pergamum.update.model;

import java.io.Serializable;

public class PropriedadesConsulta implements Serializable {

	private static final long serialVersionUID = 5598902203405474479L;
	
	private long id;
    private String url;
    /**
     * Defaults to 0 until setPorta is called, and the setter accepts any int value, including
     * negatives or numbers above 65535.
     */
    private int porta;
	private String versao;
    private String subVersao;
    private String raizApp;
    private String caminhoTemp;
    /**
     * Defaults to false when the setter is never called.
     */
    private boolean podeGravar;
    private String endereco;
    private PropriedadesSistemaOperacial sistemaOperacial;
    private PropriedadesPHP php;
	/**
	 * Back-reference to an Instituicao, which may itself hold this object in its consulta field
	 * and so form a cycle.
	 */
	private Instituicao instituicao;
    /**
     * A plain string here, whereas PropriedadesPergamumWeb keeps its container as a
     * PropriedadesContainer object.
     */
    private String container;
    
    public long getId() {
        return id;
    }

	public void setId(long id) {
		this.id = id;
	}

    public String getUrl() {
        return url;
    }

	public void setUrl(String url) {
		this.url = url;
	}
    
    public int getPorta() {
        return porta;
    }

	public void setPorta(int porta) {
		this.porta = porta;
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
    
    public PropriedadesPHP getPhp() {
        return php;
    }

	public void setPhp(PropriedadesPHP php) {
		this.php = php;
	}

	public Instituicao getInstituicao() {
		return instituicao;
	}

	public void setInstituicao(Instituicao instituicao) {
		this.instituicao = instituicao;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

}
