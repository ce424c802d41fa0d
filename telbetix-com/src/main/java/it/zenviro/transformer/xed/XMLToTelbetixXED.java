/*
 * Reads the whole event stream and joins the character data of every Testo element into one
 * string, putting a line break before each Testo after the first. The result is wrapped in a new
 * TelbetixEDT; no other part of the answer is kept.
 */
package it.zenviro.transformer.xed;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge il testo di un editor dalla risposta XML: il contenuto degli elementi Testo, una riga per elemento
 */
public class XMLToTelbetixXED {

	private static final String TEXT_TAG_NAME = "Testo";

	public static TelbetixEDT toTelbetixXED(XMLEventReader xmlEventReader) throws XMLStreamException {
		TelbetixEDT edt = new TelbetixEDT();
		StringBuilder text = new StringBuilder();
		boolean inText = false;
		boolean first = true;
		while (xmlEventReader.hasNext()) {
			XMLEvent event = xmlEventReader.nextEvent();
			if (event.isStartElement() && TEXT_TAG_NAME.equals(event.asStartElement().getName().getLocalPart())) {
				inText = true;
				// The break is added on the start tag, so empty Testo elements still count as
				// lines. For example, Testo elements holding a, nothing and c give "a\n\nc".
				if (!first) {
					text.append('\n');
				}
				first = false;
			} else if (event.isEndElement() && TEXT_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
				inText = false;
			} else if (inText && event.isCharacters()) {
				text.append(event.asCharacters().getData());
			}
		}
		edt.setText(text.toString());
		return edt;
	}
}
