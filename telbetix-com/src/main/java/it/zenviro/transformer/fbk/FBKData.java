/*
 * A structure that adds only a message list to the shared fields. The list is stored as given by
 * setMessages, and getMessages returns null until that is called.
 */
package it.zenviro.transformer.fbk;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.AbstractTelbetixDataStructure;

import java.util.List;

/**
 * Risposta di una FUN di feedback: solo messaggi
 */
public class FBKData extends AbstractTelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	private List<TelbeTixMessage> messages;

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}
}
