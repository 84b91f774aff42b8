/*
 * Two package kinds, JAVA and PHP, each mapped to a fixed label string that getValor returns.
 */
package br.vallefen.pergamum.update.enums;

public enum PacoteEnum{

    JAVA("PergamumWeb"),
    PHP("Consulta");
    
    private final String valor;
    
    private PacoteEnum(String valor) {
        this.valor = valor;
    }
    
    public String getValor() {
        return this.valor;
    }
}
