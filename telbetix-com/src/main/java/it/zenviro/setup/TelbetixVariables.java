/*
 * Holds the variable assignments of a response, sorted into five lists by scope. Each list is
 * created once with the object and its getter returns that same list, so callers fill it by adding
 * to the returned list; there are no setters.
 */
package it.zenviro.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Assegnamenti di variabili della risposta di una FUN, per ambito (SCH, SEC, SSC, COM, LOO)
 */
public class TelbetixVariables implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> schExpressions = new ArrayList<>();
	private final List<String> secExpressions = new ArrayList<>();
	private final List<String> sscExpressions = new ArrayList<>();
	private final List<String> comExpressions = new ArrayList<>();
	private final List<String> looExpressions = new ArrayList<>();

	public List<String> getSchExpressions() {
		return schExpressions;
	}

	public List<String> getSecExpressions() {
		return secExpressions;
	}

	public List<String> getSscExpressions() {
		return sscExpressions;
	}

	public List<String> getComExpressions() {
		return comExpressions;
	}

	public List<String> getLooExpressions() {
		return looExpressions;
	}
}
