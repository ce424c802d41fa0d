package it.zenviro.transformer.xed;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;

import java.util.LinkedList;
import java.util.List;

/**
 * Contenuto di un editor (XED) letto dalla risposta di una FUN: il testo, con messaggi, setup e variabili
 */
public class TelbetixEDT implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private String text = "";
	private String fun;
	private String debugInfo;
	private Setup setup;
	private TelbetixVariables variables;
	private UIPopup uiPopup;
	private List<TelbeTixMessage> messages = new LinkedList<>();
	private List<Action> actions = new LinkedList<>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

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
