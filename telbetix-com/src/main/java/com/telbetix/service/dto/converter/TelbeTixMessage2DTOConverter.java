/*
 * Copies message fields between TelbeTixMessage and TelbeTixMessageDTO in both directions, handing
 * the optional nested object to TelbetixObject2DTOConverter.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbeTixMessageDTO;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

public class TelbeTixMessage2DTOConverter {
	
	public TelbeTixMessageDTO convert(TelbeTixMessage msg) {
		// A null message maps to null, so null entries in a list stay null.
		if (msg == null)
			return null;
		TelbeTixMessageDTO messageDTO = new TelbeTixMessageDTO();
		messageDTO.setMessage(msg.getMessage());
		messageDTO.setFullMessage(msg.getFullMessage());
		messageDTO.setGravity(msg.getGravity());
		messageDTO.setMode(msg.getMode());
		if (msg.getTelbetixObject() != null)
			messageDTO.setTelbetixObject(new TelbetixObject2DTOConverter().convert(msg.getTelbetixObject()));
		return messageDTO;
	}

	/**
	 * Expects a non-null DTO; unlike convert it does not check for null.
	 */
	public TelbeTixMessage convertBack(TelbeTixMessageDTO msg) {
		TelbeTixMessage message = new TelbeTixMessage();
		message.setMessage(msg.getMessage());
		message.setFullMessage(msg.getFullMessage());
		message.setGravity(msg.getGravity());
		message.setMode(msg.getMode());
		if (msg.getTelbetixObject() != null)
			message.setTelbetixObject(new TelbetixObject2DTOConverter().convertBack(msg.getTelbetixObject()));
		return message;
	}
}
