/*
 * Three script kinds, each holding a fixed label string that getValor returns unchanged.
 */
package br.vallefen.pergamum.update.enums;

public enum ScriptEnum {
	
	DADOS("Dados"),
	PROCEDURE("Procedure"),
	TABELA("Tabela");
	
	private final String valor;
	
	private ScriptEnum(String valor) {
		this.valor = valor;
	}
	
	public String getValor() {
		return this.valor;
	}

}
