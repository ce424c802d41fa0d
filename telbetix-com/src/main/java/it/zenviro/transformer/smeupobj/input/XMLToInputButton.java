package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.function.Function;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Comando del pannello da un elemento Oggetto di Comandi:
 * Tipo, Parametro, Codice, Testo, I (icona), Setup (assegnazioni I() M() H() P() B() S() del bottone).
 * I codici *UPDATE, *INSERT, *DELETE sono azioni del form.
 */
public class XMLToInputButton implements Function<StartElement, InputButton> {

	@Override
	public InputButton apply(StartElement element) {
		TelbetixObject telbetixObject = new TelbetixObject(attribute(element, "Tipo"), attribute(element, "Parametro"), attribute(element, "Codice"));
		telbetixObject.setTesto(attribute(element, "Testo"));
		telbetixObject.setI(attribute(element, "I"));

		InputButton button = new InputButton();
		button.setTelbetixObject(telbetixObject);
		String code = telbetixObject.getCodice();
		// A button is a form action only when its code matches InputButton.UPDATE, INSERT or
		// DELETE, ignoring case.
		button.setAction(InputButton.UPDATE.equalsIgnoreCase(code) || InputButton.INSERT.equalsIgnoreCase(code)
				|| InputButton.DELETE.equalsIgnoreCase(code));
		button.initIconFromTelbetixObject();
		// Setup is applied after the icon init, so anything it sets is applied last.
		button.initFromBtnSetup(attribute(element, "Setup"));
		return button;
	}

	private static String attribute(StartElement element, String name) {
		Attribute attribute = element.getAttributeByName(new QName(name));
		// A missing attribute yields an empty string, so the TelbetixObject and setters never
		// receive null.
		return attribute == null ? "" : attribute.getValue();
	}
}
