/*
 * Reads the XML reply to a panel update into response objects, for one form or for several. Both
 * entry points delegate to read, which walks the stream through a VariablesEventReader. It copies
 * the Update attribute of Response into the responses and attaches each Messaggio to the overall
 * response, to the per-form responses when there are several, and to the matching input field of
 * each targeted form. Once the stream is drained, the variables exposed by the wrapper reader are
 * stored on the overall response.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.VariablesEventReader;
import it.zenviro.transformer.table.XMLToTelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.MultiInputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Legge la risposta dell'aggiornamento di un pannello:
 * Response (Update = Yes, No o Refresh), Messaggi/Messaggio (Campo = campo a cui si riferisce, Riga = riga 1..n
 * del form se sono piu' form), Variables.
 */
public class XMLToInputPanelUpdate {

	private static final String RESPONSE_TAG_NAME = "Response";
	private static final String MESSAGE_TAG_NAME = "Messaggio";

	/**
	 * Wraps the single form in a list so it can share read with the multi-form path. Passing null
	 * for responses means no per-form lists are touched. The fields are taken from the form after
	 * read has attached messages to them.
	 */
	public static InputPanelResponse toInputPanelResponse(XMLEventReader xmlEventReader, TelbetixForm form) throws XMLStreamException {
		List<TelbetixForm> forms = new LinkedList<>();
		forms.add(form);
		InputPanelResponse ipr = new InputPanelResponse();
		read(xmlEventReader, forms, ipr, null);
		ipr.setFields(form.getInputFieldList());
		return ipr;
	}

	public static MultiInputPanelResponse toInputPanelResponseFromList(XMLEventReader xmlEventReader, List<TelbetixForm> forms) throws XMLStreamException {
		// Returns null rather than an empty response when there is no form; in that case the
		// reader is left unconsumed.
		if (forms == null || forms.isEmpty()) {
			return null;
		}
		MultiInputPanelResponse mipr = new MultiInputPanelResponse();
		// Builds one response per form, in the same order, so index i of the responses matches
		// index i of forms inside read.
		for (TelbetixForm form : forms) {
			InputPanelResponse ipr = new InputPanelResponse();
			ipr.setFields(form.getInputFieldList());
			mipr.getResponses().add(ipr);
		}
		read(xmlEventReader, forms, mipr, mipr.getResponses());
		return mipr;
	}

	private static void read(XMLEventReader xmlEventReader, List<TelbetixForm> forms, InputPanelResponse ipr, List<InputPanelResponse> responses)
			throws XMLStreamException {
		VariablesEventReader reader = new VariablesEventReader(xmlEventReader);
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (!event.isStartElement()) {
				continue;
			}
			StartElement element = event.asStartElement();
			String vLocalPart = element.getName().getLocalPart();
			if (RESPONSE_TAG_NAME.equals(vLocalPart)) {
				// A missing or empty Update leaves the current value unchanged. Otherwise the
				// value is copied to the overall response and, in the multi-form case, to every
				// per-form response.
				String update = attribute(element, "Update");
				if (!update.isEmpty()) {
					ipr.setUpdate(update);
					if (responses != null) {
						responses.forEach(r -> r.setUpdate(update));
					}
				}
			} else if (MESSAGE_TAG_NAME.equals(vLocalPart)) {
				TelbeTixMessage message = XMLToTelbetixTable.toTelbeTixMessage(element);
				ipr.getMessages().add(message);
				String fieldName = attribute(element, "Campo");
				String row = attribute(element, "Riga");
				for (int i = 0; i < forms.size(); i++) {
					TelbetixForm form = forms.get(i);
					// Riga counts from 1 and is compared with the index key plus one, so Riga "1"
					// matches the form whose index key is 0. An empty Riga targets every form.
					if (!row.isEmpty() && !row.equals(String.valueOf(form.getIndexKey() + 1))) {
						continue;
					}
					if (responses != null) {
						// Relies on responses having the same size and order as forms.
						responses.get(i).getMessages().add(message);
					}
					// An empty Campo attaches the message to the response lists only. When the
					// lookup returns null, no field is changed.
					InputField field = fieldName.isEmpty() ? null : form.getInputFieldByName(fieldName);
					if (field != null) {
						field.setMessage(message);
					}
				}
			}
		}
		// Read only after the loop, once the whole stream has passed through the wrapper reader.
		ipr.setVariables(reader.getSetupVariables());
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		return attribute == null ? "" : attribute.getValue();
	}
}
