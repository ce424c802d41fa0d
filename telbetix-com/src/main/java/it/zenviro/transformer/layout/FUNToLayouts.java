/*
 * Parses a layout XML string into a tree of nodes whose content is built by a caller-supplied
 * function. Each Layout element starts a root, and each Section opened inside a Layout or another
 * Section starts a child. A Field element with a Name attribute adds that name to the innermost
 * open node. When a node closes, the content transformer receives that node's start element and
 * its own field names, and the finished node is attached to its parent or, at top level, to the
 * result. The content transformer must be set before transformFromXml is called.
 */
package it.zenviro.transformer.layout;

import com.telbetix.telbetix.connector.Connection;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge i layout di una risposta XML:
 * Layout (un formato) e Section (anche annidate) con i Field (Name) che contengono.
 * Il contenuto di ogni nodo e' dato dal content transformer (elemento del nodo, nomi dei campi).
 */
public class FUNToLayouts<T> {

	private static final String LAYOUT_TAG_NAME = "Layout";
	private static final String SECTION_TAG_NAME = "Section";
	private static final String FIELD_TAG_NAME = "Field";

	private Connection connection;
	private BiFunction<StartElement, List<String>, T> contentTransformer;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setContentTransformer(BiFunction<StartElement, List<String>, T> contentTransformer) {
		this.contentTransformer = contentTransformer;
	}

	public Layout<T> transformFromXml(String xml) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEventReader reader = factory.createXMLEventReader(new StringReader(xml));
		Layout<T> layout = new Layout<>();
		// Three parallel stacks, pushed and popped together, so the top of each belongs to the
		// same open node.
		Deque<NodeLayout<T>> nodes = new LinkedList<>();
		Deque<StartElement> elements = new LinkedList<>();
		Deque<List<String>> fields = new LinkedList<>();
		try {
			while (reader.hasNext()) {
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement()) {
					StartElement element = event.asStartElement();
					String name = element.getName().getLocalPart();
					// A Section outside any Layout is ignored because nodes is empty then; its end
					// tag is skipped as well by the isEmpty check on end events.
					if (LAYOUT_TAG_NAME.equals(name) || (SECTION_TAG_NAME.equals(name) && !nodes.isEmpty())) {
						nodes.push(new NodeLayout<T>());
						elements.push(element);
						fields.push(new ArrayList<String>());
					} else if (FIELD_TAG_NAME.equals(name) && !nodes.isEmpty() && element.getAttributeByName(new QName("Name")) != null) {
						// Names go only to the innermost open node; a Field outside any node, or
						// without Name, is dropped.
						fields.peek().add(element.getAttributeByName(new QName("Name")).getValue());
					}
				} else if (event.isEndElement() && !nodes.isEmpty()) {
					String name = event.asEndElement().getName().getLocalPart();
					if (LAYOUT_TAG_NAME.equals(name) || SECTION_TAG_NAME.equals(name)) {
						NodeLayout<T> node = nodes.pop();
						// Content is built at close time, after all of the node's fields are
						// known: for Layout with Field A and a Section holding Field B, the
						// Section gets [B] and the Layout gets [A].
						node.setContent(contentTransformer.apply(elements.pop(), fields.pop()));
						if (nodes.isEmpty()) {
							// The list is created only when the first root closes, so a response
							// with no Layout leaves nodeLayouts null.
							if (layout.getNodeLayouts() == null) {
								layout.setNodeLayouts(new ArrayList<NodeLayout<T>>());
							}
							layout.getNodeLayouts().add(node);
						} else {
							nodes.peek().getChildren().add(node);
						}
					}
				}
			}
		} finally {
			reader.close();
		}
		return layout;
	}
}
