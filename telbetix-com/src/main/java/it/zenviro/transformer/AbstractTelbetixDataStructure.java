/*
 * Implements the shared part of TelbetixDataStructure as plain fields with getters and setters:
 * the function string, setup, variables, popup and action list. It leaves getMessages to
 * subclasses, which decide where messages are kept. No setter copies or checks its argument, so
 * each field stays null until set, and a getter returns the same object that was passed in.
 */
package it.zenviro.transformer;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;

import java.util.List;

/**
 * Parte comune delle strutture lette dalla risposta di una FUN: la FUN, setup, variabili, popup e azioni
 */
public abstract class AbstractTelbetixDataStructure implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private String fun;
	private Setup setup;
	private TelbetixVariables variables;
	private UIPopup uiPopup;
	private List<Action> actions;

	@Override
	public void setFun(String f) {
		this.fun = f;
	}

	@Override
	public String getFun() {
		return fun;
	}

	@Override
	public Setup getSetup() {
		return setup;
	}

	@Override
	public void setSetup(Setup s) {
		this.setup = s;
	}

	@Override
	public TelbetixVariables getVariables() {
		return variables;
	}

	@Override
	public void setVariables(TelbetixVariables variables) {
		this.variables = variables;
	}

	@Override
	public UIPopup getUIPopup() {
		return uiPopup;
	}

	@Override
	public void setUIPopup(UIPopup p) {
		this.uiPopup = p;
	}

	@Override
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	@Override
	public List<Action> getActions() {
		return actions;
	}
}
