/*
 * Two operating system kinds, each holding a fixed label string that getValor returns.
 */
package br.vallefen.pergamum.update.enums;

public enum SistemaOperacionalEnum {
	
	WINDOWS("Windows"),
	LINUX("Linux");
	
	private final String valor;
	
	private SistemaOperacionalEnum(String valor) {
		this.valor = valor;
	}
	
	public String getValor() {
		return this.valor;
	}

}
