package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * Setup della risposta di una FUN
 */
public class Setup implements Serializable {

	/**
	 * The class has no fields, so a serialized instance holds only its type.
	 */
	private static final long serialVersionUID = 1L;
}
