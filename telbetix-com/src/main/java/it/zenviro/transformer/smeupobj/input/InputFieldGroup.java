package it.zenviro.transformer.smeupobj.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gruppo di campi di input di un nodo del layout (sezione): nome, testo e campi nell'ordine del layout
 */
public class InputFieldGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String text;
	/**
	 * Final and filled through getFields(), which returns this live list. Insertion order is the
	 * layout order.
	 */
	private final List<InputField> fields = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<InputField> getFields() {
		return fields;
	}

	@Override
	public String toString() {
		// Shows only the field count, not the fields themselves.
		return "InputFieldGroup{name=" + name + ", text=" + text + ", fields=" + fields.size() + "}";
	}
}
