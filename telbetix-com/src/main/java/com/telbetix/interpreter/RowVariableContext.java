/*
 * Holds the variables of one ROW context in a case-sensitive HashMap, with a settable parent that
 * links it into a hierarchy; the default lookup and assignment methods of VariableContext climb
 * that parent chain.
 */
package com.telbetix.interpreter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * ROW Componente UI con dominio di una singola row
 */
public class RowVariableContext implements VariableContext {

	private ContextType contextType = ContextType.ROW;
	private Map<String, String> variables = new HashMap<String, String>();
	private VariableContext parentVariableContext;

	@Override
	public ContextType getContextType() {
		return contextType;
	}

	@Override
	public Map<String, String> getVariables() {
		return variables;
	}

	@Override
	public VariableContext getParentVariableContext() {
		return parentVariableContext;
	}

	public void setParentVariableContext(VariableContext parentVariableContext) {
		this.parentVariableContext = parentVariableContext;
	}

	public List<? extends VariableContext> getVariableContextAnchestors() {
		List<VariableContext> ancestors = new LinkedList<>();
		ancestors.add(this);
		VariableContext variableContext = getParentVariableContext();
		// Lists this context first, then each parent in turn, stopping at the first context with
		// no parent; parent links must not form a cycle, or this loop never ends.
		while (variableContext != null) {
			ancestors.add(variableContext);
			variableContext = variableContext.getParentVariableContext();
		}
		return ancestors;
	}

}
