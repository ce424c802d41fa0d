package it.zenviro.transformer.smeupobj.util;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * Regole sugli oggetti
 */
public class TelbetixObjectUtil {

	/**
	 * Un oggetto si puo' cercare (scelta da una lista) se il suo codice ha una descrizione e non e' un file,
	 * una password, un colore, un'immagine, un bottone, una barra o una lista
	 */
	public static boolean isSearchable(TelbetixObject telbetixObject) {
		return telbetixObject.canBeDecoded() && !telbetixObject.isFile() && !telbetixObject.isPassword() && !telbetixObject.isColor()
				&& !telbetixObject.isImage() && !telbetixObject.isButton() && !telbetixObject.isProgressBar() && !telbetixObject.isJLTelbetixObject();
	}
}
