package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.table.XMLToTelbetixTable;

import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * Lascia passare gli eventi del reader avvolto e ne raccoglie i messaggi (elementi Messaggio).
 * flush() legge il resto del documento, cosi' anche i messaggi in fondo sono raccolti.
 */
public class MessageEventReader extends EventReaderDelegate {

	private static final String MESSAGE_TAG_NAME = "Messaggio";

	private final List<TelbeTixMessage> messages = new LinkedList<>();

	public MessageEventReader(XMLEventReader reader) {
		super(reader);
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		XMLEvent event = super.nextEvent();
		// Only start tags whose local name is Messaggio become messages, in any namespace. Each
		// one read adds an entry, duplicates included.
		if (event.isStartElement() && MESSAGE_TAG_NAME.equals(event.asStartElement().getName().getLocalPart())) {
			messages.add(XMLToTelbetixTable.toTelbeTixMessage(event.asStartElement()));
		}
		return event;
	}

	@Override
	public Object next() {
		try {
			// Iterator use goes through nextEvent too, so it also collects messages. The checked
			// stream error is wrapped in IllegalStateException.
			return nextEvent();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads to the end of the document. Afterwards the reader is exhausted and getMessages holds
	 * every message.
	 */
	public void flush() throws XMLStreamException {
		while (hasNext()) {
			nextEvent();
		}
	}

	public List<TelbeTixMessage> getMessages() {
		return messages;
	}
}
