package com.telbetix.interpreter.assignments;

/**
 * Valore assegnato dentro le parentesi di un'assegnazione nome(valore)
 */
public class VariableValue {

	private final String value;

	/**
	 * From compile, the value already has *{* and *}* turned back into brackets.
	 */
	public VariableValue(String value) {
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
