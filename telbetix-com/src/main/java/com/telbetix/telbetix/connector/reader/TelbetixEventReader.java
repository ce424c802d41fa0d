/*
 * Turns a character stream into a StAX event reader: the constructor asks one shared factory for a
 * reader, and the delegate base class forwards every call to it.
 */
package com.telbetix.telbetix.connector.reader;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * A StAX event reader over the xml answer of a FUN.
 */
public class TelbetixEventReader extends EventReaderDelegate {

	/**
	 * Built once when the class loads and shared by every instance, with DTD support and external
	 * entities both switched off.
	 */
	private static final XMLInputFactory XML_INPUT_FACTORY = createInputFactory();

	private static XMLInputFactory createInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return factory;
	}

	public TelbetixEventReader(Reader reader) throws XMLStreamException {
		super(XML_INPUT_FACTORY.createXMLEventReader(reader));
	}

}
