package it.zenviro.transformer.fbk;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;

import java.util.List;

/**
 * Risposta di una FUN di feedback: solo messaggi
 */
public class FBKData implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private List<TelbeTixMessage> messages;
	private String fun;
	private Setup setup;
	private TelbetixVariables variables;
	private UIPopup uiPopup;
	private List<Action> actions;

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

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
	public void setVariables(TelbetixVariables s) {
		this.variables = s;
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
