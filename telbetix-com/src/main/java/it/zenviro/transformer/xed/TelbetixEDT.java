/*
 * Holds an editor's text together with its debug info and messages. The text starts empty, and the
 * constructor sets an empty action list, so a freshly built instance returns non-null text,
 * actions and messages.
 */
package it.zenviro.transformer.xed;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.AbstractTelbetixDataStructure;

import java.util.LinkedList;
import java.util.List;

/**
 * Contenuto di un editor (XED) letto dalla risposta di una FUN: il testo, con messaggi, setup e variabili
 */
public class TelbetixEDT extends AbstractTelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private String text = "";
	private String debugInfo;
	private List<TelbeTixMessage> messages = new LinkedList<>();

	public TelbetixEDT() {
		setActions(new LinkedList<Action>());
	}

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

	/**
	 * Returns this class's own list, which setMessages replaces by reference.
	 */
	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}
}
