package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.VariableContext;

/**
 * Istruzione eseguibile in un context di variabili
 */
public interface Statement {

	/**
	 * Implementations write into the given context. AssignmentList runs each assignment in order.
	 */
	void execute(VariableContext context);
}
