package it.zenviro.transformer;

/**
 * Errore nella conversione della risposta XML di una FUN
 */
public class ConversionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * It is unchecked, so XML conversion failures propagate without throws clauses.
	 */
	public ConversionException(String message) {
		super(message);
	}
}
