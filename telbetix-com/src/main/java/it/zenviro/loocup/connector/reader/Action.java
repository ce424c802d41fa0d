package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * Azione richiesta dalla risposta di una FUN
 */
public class Action implements Serializable {

	/**
	 * The class has no fields, so a serialized instance holds only its type.
	 */
	private static final long serialVersionUID = 1L;
}
