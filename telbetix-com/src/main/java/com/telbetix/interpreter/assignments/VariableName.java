package com.telbetix.interpreter.assignments;

/**
 * Nome della variabile a sinistra di un'assegnazione nome(valore)
 */
public class VariableName {

	private final String value;

	/**
	 * Kept as given. compile strips spaces from names, but addToAssignmentList does not.
	 */
	public VariableName(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
