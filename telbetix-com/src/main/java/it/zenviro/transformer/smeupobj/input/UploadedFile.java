package it.zenviro.transformer.smeupobj.input;

import java.io.Serializable;

/**
 * File caricato dall'utente in un campo di input di tipo file
 */
public class UploadedFile implements Serializable {

	/**
	 * Explicit serialVersionUID; changing it breaks reading instances serialized before.
	 */
	private static final long serialVersionUID = 1L;

}
