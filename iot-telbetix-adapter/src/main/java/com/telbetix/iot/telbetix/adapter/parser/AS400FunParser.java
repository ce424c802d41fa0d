package com.telbetix.iot.telbetix.adapter.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The Class AS400FunParser.
 * 
 */
public class AS400FunParser {

	/** The free text start. */
	private String FREE_TEXT_START = "_$_STXT_$_";

	/** The free text end. */
	private String FREE_TEXT_END =  "_$_ETXT_$_";

	/** The free text replacer. */
	private String FREE_TEXT_REPLACER = "_$_RTXT_$_";

	/** The semicolon replacer. */
	private String SEMICOLON_REPLACER = "*^*";

	/** The brace opener replacer. */
	private String BRACE_OPENER_REPLACER = "*{*";

	/** The brace closer replacer. */
	private String BRACE_CLOSER_REPLACER = "*}*";

	/**
	 * Gets the values.
	 *
	 * @param values the values
	 * @return the values
	 */
	public HashMap<String,String> getValues(String values) {

		// Parses "CODE(value) CODE(value)..." into an insertion-ordered map. "F(EXB;LO) 1(a;b)"
		// splits on ")" into "F(EXB;LO", " 1(a;b" and "". The result is F = "EXB;LO", 1 = "a;b".
		// The trailing "" ends the loop through the early return. Null, empty or all-space input
		// gives an empty map.
		LinkedHashMap<String,String> vParameterVars = new LinkedHashMap<String,String>();
		if (!isEmptyString(values)) {
			HashMap<String,String> vFreeTextElement = new HashMap<String, String>();
			// Free-text blocks are swapped for placeholders first, so the brackets and semicolons
			// inside them are not parsed.
			values = this.extractFreeTextComponents(values, vFreeTextElement);
			// Inner brackets are encoded, so the split on ")" only cuts at outer closers.
			values = this.eliminaParentesiAnnidate(values);
			String[] vItems = words(values, ")");
			if (vItems != null) {
				for (int i = 0; i < vItems.length; i++) {
					String[] vParts = words(vItems[i], "(");
					// Any item without exactly one "(" ends parsing. The pairs found so far are
					// returned with their free text restored. A repeated code overwrites the value
					// but keeps its first position.
					if (vParts.length == 2) {
						String vCodiceParametro = vParts[0].trim();
						String vValoreParametro = vParts[1];
						// Undoes the encoding of eliminaParentesiAnnidate, so nested brackets and
						// semicolons come back as written.
						vValoreParametro = replace(vValoreParametro, BRACE_OPENER_REPLACER, "(");
						vValoreParametro = replace(vValoreParametro, BRACE_CLOSER_REPLACER, ")");
						vValoreParametro = replace(vValoreParametro, SEMICOLON_REPLACER, ";");
						vParameterVars.put(vCodiceParametro, vValoreParametro);
					} else {
						if (!vFreeTextElement.isEmpty()) {
							vParameterVars = recomposeFreeTextComponentsInOrderedTable(vParameterVars, vFreeTextElement);
						}
						return vParameterVars;
					}
				}
			}
			if (!vFreeTextElement.isEmpty()) {
				vParameterVars = recomposeFreeTextComponentsInOrderedTable(vParameterVars, vFreeTextElement);
			}
		}
		return vParameterVars;
	}


	/**
	 * Checks if the string is empty or not.
	 *
	 * @param aString the a string
	 * @return true, if is empty string
	 */
	public static boolean isEmptyString(String aString) {
		// True for null, "" or only ' ' characters. Tabs and other whitespace count as content.
		if (aString == null || (aString != null && aString.length() == 0)) {
			return true;
		}
		for (int i = 0; i < aString.length(); i++) {
			if (aString.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Extract free text components.
	 *
	 * @param aParametro the a parametro
	 * @param aFreeTextElement the a free text element
	 * @return the string
	 */
	public String extractFreeTextComponents(String aParametro, HashMap<String,String> aFreeTextElement) {
		// Replaces each STXT...ETXT block with "_$_RTXT_$_n_$_RTXT_$_", n counting from 1. The
		// inner text is stored under that placeholder in aFreeTextElement. With a null map the
		// texts are collected in a local map and lost to the caller. The input is returned
		// unchanged unless the first start marker precedes the first end marker.
		String vRet = aParametro;
		String vParametro = aParametro;
		HashMap<String,String> vFreeTextElement = aFreeTextElement;
		if (vFreeTextElement == null) {
			vFreeTextElement = new HashMap<String, String>();
		}
		if (!isEmptyString(vParametro)) {
			if ((aParametro.indexOf(FREE_TEXT_START) > -1) && vParametro.indexOf(FREE_TEXT_END) > -1 && (vParametro.indexOf(FREE_TEXT_START) < vParametro.indexOf(FREE_TEXT_END))) {
				int vCounter = 1;
				int vStartIndex = vParametro.indexOf(FREE_TEXT_START);
				while (vStartIndex > -1 && vParametro.indexOf(FREE_TEXT_END, vStartIndex) > -1) {
					int vEndIndex = vParametro.indexOf(FREE_TEXT_END, vStartIndex);
					String vExtracted = vParametro.substring(vStartIndex, (vEndIndex + FREE_TEXT_END.length()));
					String vPlaceHolder = FREE_TEXT_REPLACER + vCounter + FREE_TEXT_REPLACER;
					// String.replace swaps every identical copy of the block for the same
					// placeholder.
					vParametro = vParametro.replace(vExtracted, vPlaceHolder);
					String vValue = vExtracted.replace(FREE_TEXT_START, "");
					vValue = vValue.replace(FREE_TEXT_END, "");
					vFreeTextElement.put(vPlaceHolder, vValue);
					vCounter++;
					// The search restarts from the beginning, since the block just handled is
					// gone. It stops when no start marker remains or one has no end marker after
					// it.
					vStartIndex = vParametro.indexOf(FREE_TEXT_START);
				}
				vRet = vParametro;
			}
		}
		return vRet;
	}

	/**
	 * Elimina parentesi annidate.
	 *
	 * @param aString the a string
	 * @return the string
	 */
	public String eliminaParentesiAnnidate(String aString) {
		// Keeps outer brackets and encodes nested ones. "1(a(b;c)d)" becomes "1(a*{*b*^*c*}*d)". A
		// semicolon is encoded only while inside a nested bracket. aString must not be null.
		StringBuffer vResult = new StringBuffer("");
		boolean vInParentesi = false;
		boolean vInParentesiGraffa = false;
		int vLevel = 0;
		char[] vArr = aString.toCharArray();
		for (int i = 0; i < vArr.length; i++) {
			char vChar = vArr[i];
			if (vChar == '(') {
				if (vInParentesi) {
					vLevel++;
					vResult = vResult.append(BRACE_OPENER_REPLACER);
					vInParentesiGraffa = true;
					continue;
				} else {
					vInParentesi = true;
				}
			}

			if (vChar == ';' && vInParentesiGraffa) {
				vResult = vResult.append(SEMICOLON_REPLACER);
			} else {
				if (vChar == ')' && vInParentesi) {
					if (vLevel > 0) {
						vResult = vResult.append(BRACE_CLOSER_REPLACER);
						vInParentesiGraffa = false;
						vLevel--;
						continue;
					} else {
						vInParentesi = false;
					}
				}
				vResult = vResult.append(vChar);
			}
		}
		String vRet = vResult.toString();
		return vRet;
	}

	/**
	 * Words.
	 *
	 * @param aString the a string
	 * @param aSeparator the a separator
	 * @return the string[]
	 */
	public static String[] words(String aString, String aSeparator) {
		// A single-character separator goes through a regex character class, so "(" and ")" match
		// literally. Limit -1 keeps trailing empty strings: "a)b)" gives "a", "b", "".
		if (aSeparator != null && aSeparator.length() == 1) {
			return aString.split('[' + aSeparator + ']', -1);
		}
		// One slot more than the number of non-overlapping separators.
		final String[] vWords = new String[occurrencesOf(aString, aSeparator, 0, false) + 1];
		final int vSepLen = aSeparator.length();
		int vPointer = 0;
		int i = 0;
		String vTmpString = aString;
		while ((vPointer = indexOf(vTmpString, aSeparator)) != -1) {
			vWords[i] = substring(vTmpString, 0, vPointer);
			vTmpString = substring(vTmpString, vPointer + vSepLen);
			i++; 
		}
		vWords[i] = vTmpString;
		return vWords;
	}

	/**
	 * Occurrences of.
	 *
	 * @param s the s
	 * @param c the c
	 * @param start the start
	 * @param ignoreCase the ignore case
	 * @return the int
	 */
	public static int occurrencesOf(String s, String c, int start, boolean ignoreCase) {
		// Counts non-overlapping matches, so "aa" occurs once in "aaa". An empty c, or a start
		// leaving no room for c, gives 0.
		final int lc = c.length();
		int n, i;
		n = 0;
		if (start > s.length() - lc) {
			return 0;
		}
		if (lc > 0) {
			for (; (i = indexOf(s, c, start, ignoreCase)) >= 0; start = i + lc) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Index of.
	 *
	 * @param s the s
	 * @param c the c
	 * @return the int
	 */
	public static int indexOf(String s, String c) {
		return s.indexOf(c);
	}

	/**
	 * Index of.
	 *
	 * @param s the s
	 * @param c the c
	 * @param start the start
	 * @param ignoreCase the ignore case
	 * @return the int
	 */
	public static int indexOf(String s, String c, int start, boolean ignoreCase) {
		// The ignoreCase path treats a negative start as 0. It returns -1 for an empty c or a
		// start past the last position where c fits.
		if (ignoreCase) {
			final int ls = s.length();
			final int lc = c.length();
			final int lc1 = lc - 1;
			final int le = ls - lc;

			if (lc == 0 || start > le)
				return -1;

			final char c0 = c.charAt(0);
			final int ns = (start < 0) ? 0 : start;

			for (int n = ns; n <= le; n++) {
				if (equals(s.charAt(n), c0, ignoreCase) && s.regionMatches(ignoreCase, n + 1, c, 1, lc1))
					return n;
			}

			return -1;
		} else
			return s.indexOf(c, start);
	}

	/**
	 * Equals.
	 *
	 * @param c1 the c 1
	 * @param c2 the c 2
	 * @param ignoreCase the ignore case
	 * @return true, if successful
	 */
	public static boolean equals(char c1, char c2, boolean ignoreCase) {
		if (ignoreCase) {
			// Compares both upper and lower case, which also matches letters whose case mappings
			// differ in only one direction.
			return (Character.toUpperCase(c1) == Character.toUpperCase(c2) || Character.toLowerCase(c1) == Character.toLowerCase(c2));
		} else
			return (c1 == c2);
	}

	/**
	 * Substring.
	 *
	 * @param s the s
	 * @param start the start
	 * @param len the len
	 * @return the string
	 */
	public static String substring(String s, int start, int len) {
		return substring(s, start, len, ' ');
	}

	/**
	 * Substring.
	 *
	 * @param s the s
	 * @param start the start
	 * @param len the len
	 * @param pad the pad
	 * @return the string
	 */
	public static String substring(String s, int start, int len, char pad) {
		// len counts characters from start, and any shortfall is filled with pad. substring("abc",
		// 1, 4, ' ') gives "bc  ". start must lie inside s, so an empty s always throws.
		int ls = s.length();

		if (start < 0 || start >= ls)
			throw new StringIndexOutOfBoundsException(start);

		if (len < 0)
			throw new StringIndexOutOfBoundsException(len);

		if (len > ls - start) {
			final char[] buf = new char[len];
			s.getChars(start, ls, buf, 0);
			for (int i = (ls - start); i < len; i++)
				buf[i] = pad;
			return new String(buf);
		}
		return s.substring(start, start + len);
	}

	/**
	 * Substring.
	 *
	 * @param s the s
	 * @param start the start
	 * @return the string
	 */
	public static String substring(String s, int start) {
		return s.substring(start);
	}

	/**
	 * Replace.
	 *
	 * @param text the text
	 * @param repl the repl
	 * @param with the with
	 * @return the string
	 */
	public static String replace(String text, String repl, String with) {
		return replace(text, repl, with, -1);
	}

	/**
	 * Replace.
	 *
	 * @param text the text
	 * @param repl the repl
	 * @param with the with
	 * @param max the max
	 * @return the string
	 */
	public static String replace(String text, String repl, String with, int max) {
		// max limits the number of replacements. replace("a*^*b*^*c", "*^*", ";", 1) gives
		// "a;b*^*c". A max of 0 or below means no limit, because the decrement only reaches 0 from
		// a positive start. Null text returns null.
		if (text == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(text.length());
		int start = 0, end = 0;
		while ((end = text.indexOf(repl, start)) != -1) {
			buf.append(text.substring(start, end)).append(with);
			start = end + repl.length();
			if (--max == 0) {
				break;
			}
		}
		buf.append(text.substring(start));
		return buf.toString();
		
	}

	/**
	 * Recompose free text components in ordered table.
	 *
	 * @param aParamsTable the a params table
	 * @param aFreeTextElement the a free text element
	 * @return the linked hash map
	 */
	public static LinkedHashMap<String, String> recomposeFreeTextComponentsInOrderedTable(LinkedHashMap<String, String> aParamsTable, HashMap<String, String> aFreeTextElement) {
		// Updates aParamsTable in place and returns it, with keys and order unchanged.
		LinkedHashMap<String,String> vParamsTable = aParamsTable;
		if (!aFreeTextElement.isEmpty()) {
			Iterator<String> vParamsIter = vParamsTable.keySet().iterator();
			while (vParamsIter.hasNext()) {
				String vParamName = vParamsIter.next();
				String vParamValue = vParamsTable.get(vParamName);
				vParamValue = recomposeFreeTextComponents(vParamValue, aFreeTextElement);
				// Replacing the value of an existing key is not a structural change, so the keySet
				// iterator stays valid.
				vParamsTable.put(vParamName, vParamValue);
			}
		}
		return vParamsTable;
	}

	/**
	 * Recompose free text components.
	 *
	 * @param aParametro the a parametro
	 * @param aFreeTextElement the a free text element
	 * @return the string
	 */
	public static String recomposeFreeTextComponents(String aParametro, HashMap<String, String> aFreeTextElement) {
		// Puts each stored free text back in place of its placeholder, wherever the placeholder
		// occurs.
		String vRet = aParametro;
		String vParametro = aParametro;
		HashMap<String,String> vFreeTextElement = aFreeTextElement;
		if (vFreeTextElement != null && !vFreeTextElement.isEmpty()) {
			Iterator<String> vKeyIter = vFreeTextElement.keySet().iterator();
			while (vKeyIter.hasNext()) {
				String vKey = vKeyIter.next();
				if (vParametro.contains(vKey)) {
					vParametro =vParametro.replace(vKey, vFreeTextElement.get(vKey));
				}
			}
			vRet = vParametro;
		}
		return vRet;
	}


}
