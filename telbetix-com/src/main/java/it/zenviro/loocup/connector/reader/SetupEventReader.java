package it.zenviro.loocup.connector.reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * Lascia passare gli eventi del reader avvolto e rileva il Setup della risposta (elemento Setup)
 */
public class SetupEventReader extends EventReaderDelegate {

	private static final String SETUP_TAG_NAME = "Setup";

	private Setup setup;

	public SetupEventReader(XMLEventReader reader) {
		super(reader);
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		XMLEvent event = super.nextEvent();
		// Each Setup start tag replaces the previous Setup. Its attributes and content are not
		// read.
		if (event.isStartElement() && SETUP_TAG_NAME.equals(event.asStartElement().getName().getLocalPart())) {
			setup = new Setup();
		}
		return event;
	}

	@Override
	public Object next() {
		try {
			// Iteration goes through nextEvent so it also detects Setup. Stream errors become
			// IllegalStateException.
			return nextEvent();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return il Setup letto, null se la risposta non ne ha
	 */
	public Setup getSetup() {
		return setup;
	}
}
