/*
 * Builds a tree of TelbetixTreeNode from a streamed XML answer, using a stack whose top is the
 * node that new Oggetto nodes are attached to. An Oggetto start tag creates a node from its
 * attributes, adds it under the current top, and pushes it, so Oggetto tags nested inside it
 * become its children. The matching Oggetto end tag pops it again. Messaggio tags are turned into
 * messages by XMLToTelbetixTable and appended to the root wherever they appear. The reader is
 * consumed to its end, and no node is returned because the caller's root is filled in place.
 */
package it.zenviro.transformer.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.XMLToTelbetixTable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge la risposta XML di una FUN in un albero: ogni Oggetto (Tipo, Parametro, Codice, Testo) e' un nodo,
 * figlio dell'Oggetto che lo contiene o, se sotto la radice, del nodo radice passato; Messaggio nei messaggi della radice
 */
public class XMLToTelbetixTreeNode {

	private static final Logger LOGGER = Logger.getLogger(XMLToTelbetixTreeNode.class.getName());
	private static final String OGGETTO_TAG_NAME = "Oggetto";
	private static final String MESSAGE_TAG_NAME = "Messaggio";

	private XMLToTelbetixTreeNode() {
	}

	public static void complete(TelbetixTreeNode root, XMLEventReader xmlEventReader) throws XMLStreamException {

		// The root stays at the bottom of the stack, so top-level Oggetto tags become its
		// children. The stack relies on each Oggetto end tag matching an earlier start tag.
		Deque<TelbetixTreeNode> parents = new ArrayDeque<>();
		parents.push(root);

		while (xmlEventReader.hasNext()) {

			XMLEvent event = xmlEventReader.nextEvent();

			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				String vLocalPart = element.getName().getLocalPart();
				LOGGER.log(Level.FINE, "OPEN_TAG: {0}", vLocalPart);

				if (OGGETTO_TAG_NAME.equals(vLocalPart)) {
					TelbetixObject telbetixObject = new TelbetixObject(attribute(element, "Tipo"), attribute(element, "Parametro"),
							attribute(element, "Codice"));
					telbetixObject.setTesto(attribute(element, "Testo"));
					TelbetixTreeNode node = new TelbetixTreeNode(telbetixObject);
					// A self-closing Oggetto still gets a separate end event from StAX, so it is
					// pushed here and popped again straight away, and gets no children.
					parents.peek().add(node);
					parents.push(node);
				} else if (MESSAGE_TAG_NAME.equals(vLocalPart)) {
					root.getMessages().add(XMLToTelbetixTable.toTelbeTixMessage(element));
				}

			} else if (event.isEndElement() && OGGETTO_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
				parents.pop();
			}
		}
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		// A missing attribute reads as an empty string, never null. For example, Tipo="SE"
		// Codice="SEZ01" without Parametro gives the canonical form SE;;SEZ01.
		return attribute == null ? "" : attribute.getValue();
	}
}
