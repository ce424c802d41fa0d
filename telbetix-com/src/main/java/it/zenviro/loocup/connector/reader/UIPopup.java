package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * Popup richiesto dalla risposta di una FUN
 */
public class UIPopup implements Serializable {

	/**
	 * The class has no fields, so a serialized instance holds only its type.
	 */
	private static final long serialVersionUID = 1L;
}
