package br.vallefen.pergamum.update.enums;

/**
 * Operation applied with a package (Pacote.tipoOperacao).
 */
public enum OperacaoEnum {
}
