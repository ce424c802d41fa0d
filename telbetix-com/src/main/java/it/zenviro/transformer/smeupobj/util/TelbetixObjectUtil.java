package it.zenviro.transformer.smeupobj.util;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * Regole sugli oggetti
 */
public class TelbetixObjectUtil {

	/**
	 * Un oggetto si puo' cercare (scelta da una lista dei codici della sua classe) se il suo codice ha una
	 * descrizione: gli oggetti di una classe, non i valori (numeri, date, ore, testi, grafica, liste)
	 */
	public static boolean isSearchable(TelbetixObject telbetixObject) {
		// Only canBeDecoded decides; a null argument throws NullPointerException.
		return telbetixObject.canBeDecoded();
	}
}
