package it.zenviro.loocup.connector.reader;

import it.zenviro.setup.TelbetixVariables;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * Lascia passare gli eventi del reader avvolto e raccoglie le variabili della risposta:
 * Variables/Variable (Cod, Value, Scope = SCH, SEC, SSC, COM o LOO; SCH se assente), ognuna come
 * assegnazione Cod(Value) dell'ambito (parentesi del valore scritte *{* *}*, le [variabili] restano da valutare).
 */
public class VariablesEventReader extends EventReaderDelegate {

	private static final String VARIABLES_TAG_NAME = "Variables";
	private static final String VARIABLE_TAG_NAME = "Variable";

	private TelbetixVariables setupVariables;
	/**
	 * Only Variable elements seen between a Variables start tag and its end tag are collected.
	 */
	private boolean inVariables = false;

	public VariablesEventReader(XMLEventReader reader) {
		super(reader);
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		XMLEvent event = super.nextEvent();
		if (event.isStartElement()) {
			StartElement element = event.asStartElement();
			String name = element.getName().getLocalPart();
			if (VARIABLES_TAG_NAME.equals(name)) {
				inVariables = true;
				// Several Variables blocks add to the same object. It stays null when none
				// appears.
				if (setupVariables == null) {
					setupVariables = new TelbetixVariables();
				}
			} else if (inVariables && VARIABLE_TAG_NAME.equals(name)) {
				String cod = attribute(element, "Cod");
				// A Variable without a Cod attribute, or with an empty one, is skipped.
				if (!cod.isEmpty()) {
					// For example, Cod A with Value f(x) gives A(f*{*x*}*), so the value's own
					// parentheses cannot close the assignment.
					expressions(attribute(element, "Scope")).add(cod + "(" + attribute(element, "Value").replace("(", "*{*").replace(")", "*}*") + ")");
				}
			}
		} else if (event.isEndElement() && VARIABLES_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
			// Nested Variables elements are not counted, so the first end tag stops collection.
			inVariables = false;
		}
		return event;
	}

	@Override
	public Object next() {
		try {
			return nextEvent();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return le variabili lette, null se la risposta non ne ha
	 */
	public TelbetixVariables getSetupVariables() {
		return setupVariables;
	}

	private List<String> expressions(String scope) {
		// Scope is matched ignoring case. An empty or unknown scope falls back to SCH.
		switch (scope.toUpperCase()) {
		case "SEC":
			return setupVariables.getSecExpressions();
		case "SSC":
			return setupVariables.getSscExpressions();
		case "COM":
			return setupVariables.getComExpressions();
		case "LOO":
			return setupVariables.getLooExpressions();
		default:
			return setupVariables.getSchExpressions();
		}
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		// A missing attribute reads as an empty string, never null.
		return attribute == null ? "" : attribute.getValue();
	}
}
