package com.telbetix.interpreter;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LooVarContext implements VariableContext, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys ignore case, so names differing only in case share one entry, sorted
	 * case-insensitively.
	 */
	private final Map<String, String> variables = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);

	/**
	 * Ritorna il tipo del context
	 * 
	 * @return ContextType.LOO
	 */
	@Override
	public ContextType getContextType() {
		return ContextType.LOO;
	}

	/**
	 * Ritorna la lista delle variabili
	 * 
	 * @return variables del context
	 */
	@Override
	public Map<String, String> getVariables() {
		// Returns the live map, so caller changes alter this context.
		return variables;
	}

	/**
	 * Ritorna il parent context
	 * 
	 * @return null, questo context non ha parent
	 */
	@Override
	public VariableContext getParentVariableContext() {
		return null;
	}

	/**
	 * Tutti i context della gerarchia
	 * 
	 * @return lista di tutti i context
	 */
	public List<? extends VariableContext> getVariableContextAnchestors() {
		List<VariableContext> list = new LinkedList<VariableContext>();
		// With no parent, the hierarchy holds only this context.
		list.add(this);

		return list;
	}
}
