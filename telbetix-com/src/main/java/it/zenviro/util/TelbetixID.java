package it.zenviro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Identificativi sicuri (solo lettere, cifre, - e _) ricavati da una stringa
 */
public class TelbetixID {

	/**
	 * URL alphabet without '=' padding: "ab" gives "YWI". A null id throws.
	 */
	public static String encodeId(String id) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
	}
}
