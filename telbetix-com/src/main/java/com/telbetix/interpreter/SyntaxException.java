package com.telbetix.interpreter;

/**
 * Errore di sintassi in un'assegnazione o in un frammento di variabili
 */
public class SyntaxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so syntax errors from compile pass up without throws clauses.
	 */
	public SyntaxException(String message) {
		super(message);
	}

	public SyntaxException(Throwable cause) {
		super(cause);
	}
}
