/*
 * Base for converters whose types carry a message list; both methods map element by element, keep
 * the order and return null, not an empty list, for a null input.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbeTixMessageDTO;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.List;
import java.util.stream.Collectors;

public abstract class Telbetix2DTOConverter {
	
	public List<TelbeTixMessageDTO> convertMessages(List<TelbeTixMessage> messages) {
		if (messages != null) {
			TelbeTixMessage2DTOConverter converter = new TelbeTixMessage2DTOConverter();
			return messages.stream().map(msg -> converter.convert(msg)).collect(Collectors.toList());
		}
		return null;
	}

	public List<TelbeTixMessage> convertMessagesBack(List<TelbeTixMessageDTO> messages) {
		if (messages != null) {
			TelbeTixMessage2DTOConverter converter = new TelbeTixMessage2DTOConverter();
			// Entries must be non-null, since convertBack reads each one.
			return messages.stream().map(msg -> converter.convertBack(msg)).collect(Collectors.toList());
		}
		return null;
	}
}
