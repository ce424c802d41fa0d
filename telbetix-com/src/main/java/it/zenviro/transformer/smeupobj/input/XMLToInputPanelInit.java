/*
 * Builds the initial list of input fields for a panel in a single pass over the XML events.
 * completeForm tracks whether it is inside a Fields element and hands each Field start element
 * found there to toField. toField fills an InputFieldPlaceHolder from the element's attributes,
 * reading each one through attribute so that a missing attribute becomes an empty string. Field
 * elements outside a Fields block are ignored, and the reader is consumed to its end.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge i campi iniziali di un pannello (senza form): Fields/Field con
 * Name, Descrizione, IO, UseAs, Obb, Ctl, AutoEnter, Cmp, Ext, Style, Ogg (Tipo + Parametro) e Value
 */
public class XMLToInputPanelInit {

	private static final String FIELDS_TAG_NAME = "Fields";
	private static final String FIELD_TAG_NAME = "Field";

	public static List<InputField> completeForm(XMLEventReader xmlEventReader) throws XMLStreamException {
		List<InputField> fields = new ArrayList<>();
		// Set by the Fields start tag and cleared by the first Fields end tag, so only Field
		// elements between them are collected.
		boolean infields = false;
		while (xmlEventReader.hasNext()) {
			XMLEvent event = xmlEventReader.nextEvent();
			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				String vLocalPart = element.getName().getLocalPart();
				if (FIELDS_TAG_NAME.equals(vLocalPart)) {
					infields = true;
				} else if (infields && FIELD_TAG_NAME.equals(vLocalPart)) {
					fields.add(toField(element));
				}
			} else if (event.isEndElement() && FIELDS_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
				infields = false;
			}
		}
		return fields;
	}

	private static InputField toField(StartElement element) {
		InputFieldPlaceHolder field = new InputFieldPlaceHolder();
		field.setName(attribute(element, "Name"));
		field.setTesto(attribute(element, "Descrizione"));
		field.setIO(attribute(element, "IO"));
		field.setUseAs(attribute(element, "UseAs"));
		field.setObb(attribute(element, "Obb"));
		field.setCtl(attribute(element, "Ctl"));
		// True only for the exact string "1"; a missing, empty or any other value gives false.
		field.setAutoEnter("1".equals(attribute(element, "AutoEnter")));
		field.setGraphComp(GraphComp.fromString(attribute(element, "Cmp")));
		field.setExtension(attribute(element, "Ext"));
		field.setStyle(attribute(element, "Style"));
		String ogg = attribute(element, "Ogg");
		// An empty or missing Ogg leaves the field without an object.
		if (!ogg.isEmpty()) {
			// Ogg is split by position: the first two characters are the type, the rest is the
			// parameter, and the code is empty. For example "ABCD" gives type "AB" and parameter
			// "CD", while "A" gives type "A" and an empty parameter.
			field.setTelbetixObject(new TelbetixObject(ogg.substring(0, Math.min(2, ogg.length())), ogg.length() > 2 ? ogg.substring(2) : "", ""));
		}
		field.setValue(attribute(element, "Value"));
		return field;
	}

	/**
	 * Returns the value of the unqualified attribute, or the empty string when it is absent, so
	 * callers never receive null.
	 */
	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		return attribute == null ? "" : attribute.getValue();
	}
}
