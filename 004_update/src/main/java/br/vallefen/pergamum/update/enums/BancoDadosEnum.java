/*
 * Two database kinds, each carrying a fixed label string that getValor returns.
 */
package br.vallefen.pergamum.update.enums;

public enum BancoDadosEnum {
	
	MSSQL("SQL Server"),
	ORACLE("Oracle");
	
	private final String valor;
	
	private BancoDadosEnum(String valor) {
		this.valor = valor;
	}
	
	public String getValor() {
		return this.valor;
	}

}
