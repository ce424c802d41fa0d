/*
 * Serves as the content transformer for form layouts. For each layout node it builds a group,
 * named and titled from the node's Name and Text attributes, and fills it with the form's fields
 * that match the node's field names. Names the form does not resolve are logged at SEVERE and
 * skipped, so the group keeps the layout order of the fields that were found.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.List;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Contenuto dei nodi del layout di un form: il gruppo con i campi del form nominati nel nodo
 */
public class InputFieldGroupFormTransformer implements BiFunction<StartElement, List<String>, InputFieldGroup> {

	private static final Logger LOGGER = Logger.getLogger(InputFieldGroupFormTransformer.class.getName());

	private final TelbetixForm form;

	public InputFieldGroupFormTransformer(TelbetixForm form) {
		this.form = form;
	}

	@Override
	public InputFieldGroup apply(StartElement node, List<String> fieldNames) {
		InputFieldGroup group = new InputFieldGroup();
		group.setName(attribute(node, "Name"));
		group.setText(attribute(node, "Text"));
		for (String fieldName : fieldNames) {
			InputField field = form.getInputFieldByName(fieldName);
			if (field == null) {
				LOGGER.log(Level.SEVERE, "Field {0} of the layout not found in the form", fieldName);
			} else {
				group.getFields().add(field);
			}
		}
		return group;
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		// A missing attribute gives an empty string rather than null.
		return attribute == null ? "" : attribute.getValue();
	}
}
