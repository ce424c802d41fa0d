package it.zenviro.util;

/**
 * Sostituzioni di caratteri nelle stringhe
 */
public class StringReplacer {

	/**
	 * Rende il valore usabile dentro un'assegnazione nome(valore): parentesi tonde e quadre
	 * diventano *{* *}* *{{* *}}*, la forma che AssigmentExecutor riporta ai caratteri originali.
	 */
	public static String getEscapedString(String value) {
		// Null becomes "". "f(x)[1]" gives "f*{*x*}**{{*1*}}*".
		if (value == null) {
			return "";
		}
		return value.replace("(", "*{*").replace(")", "*}*").replace("[", "*{{*").replace("]", "*}}*");
	}
}
