package com.telbetix.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Base dei DTO delle strutture dati Telbetix: i messaggi della risposta
 */
public abstract class TelbetixDataStructureDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; no empty list is created.
	 */
	private List<TelbeTixMessageDTO> messages;

	public List<TelbeTixMessageDTO> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessageDTO> messages) {
		this.messages = messages;
	}
}
