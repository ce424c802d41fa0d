/*
 * Holds one parsed name(value) assignment and, when executed, writes the value under the name in
 * the given VariableContext.
 */
package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.VariableContext;

/**
 * Assegnazione nome(valore): eseguita scrive il valore nella variabile del context
 */
public class VariableAssignment implements Statement {

	private VariableName variableName;
	private VariableValue variableValue;

	public VariableName getVariableName() {
		return variableName;
	}

	public void setVariableName(VariableName variableName) {
		this.variableName = variableName;
	}

	public VariableValue getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(VariableValue variableValue) {
		this.variableValue = variableValue;
	}

	@Override
	public void execute(VariableContext context) {
		// With no name nothing is written.
		if (variableName == null) {
			return;
		}
		// A missing value is stored as an empty string, so an assignment without a value still
		// sets the variable, to "".
		context.put(variableName.getValue(), variableValue == null ? "" : variableValue.getValue());
	}

	@Override
	public String toString() {
		// String concatenation prints null for an unset name or value.
		return "<assigment name=\"" + variableName + "\" value=\"" + variableValue + "\"/>";
	}
}
