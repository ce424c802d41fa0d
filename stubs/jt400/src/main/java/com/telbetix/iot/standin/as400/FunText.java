/*
 * Stand-in for the IBM i (AS400) host: how the simulated host reads a FUN
 * (see As400Host), not IBM code.
 */
package com.telbetix.iot.standin.as400;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sections <tt>KEY(content)</tt> of a FUN as the host reads them, e.g.
 * <tt>F(EXB;LOA37_SE;MAT.TAG) 1(;;A1) P(Tag(::SEZ)) INPUT()</tt>. Brackets
 * nest; free text between <tt>_$_STXT_$_</tt> and <tt>_$_ETXT_$_</tt> may hold any.
 */
final class FunText {

	private static final String FREE_TEXT_START = "_$_STXT_$_";
	private static final String FREE_TEXT_END = "_$_ETXT_$_";

	private final Map<String, String> sections = new LinkedHashMap<>();

	FunText(String fun) {
		int position = 0;
		while (position < fun.length()) {
			int open = fun.indexOf('(', position);
			if (open < 0) {
				break;
			}
			String[] words = fun.substring(position, open).trim().split("\\s+");
			int close = close(fun, open);
			sections.put(words[words.length - 1].toUpperCase(), fun.substring(open + 1, close));
			position = close + 1;
		}
	}

	private static int close(String fun, int open) {
		int depth = 0;
		for (int i = open; i < fun.length(); i++) {
			if (fun.startsWith(FREE_TEXT_START, i)) {
				int end = fun.indexOf(FREE_TEXT_END, i);
				i = end < 0 ? fun.length() : end + FREE_TEXT_END.length() - 1;
			} else if (fun.charAt(i) == '(') {
				depth++;
			} else if (fun.charAt(i) == ')' && --depth == 0) {
				return i;
			}
		}
		int last = fun.lastIndexOf(')');
		return last > open ? last : fun.length();
	}

	String section(String key) {
		String content = sections.get(key);
		return null == content ? "" : content;
	}

	boolean has(String key) {
		return sections.containsKey(key);
	}

	/**
	 * @return part index (0-2) of a section <tt>a;b;c</tt>, trimmed
	 */
	String part(String key, int index) {
		String[] parts = section(key).split(";", -1);
		return index < parts.length ? parts[index].trim() : "";
	}

	/**
	 * @return the value of a variable <tt>Name(value)</tt> of the P section, "" if missing
	 */
	String parameter(String name) {
		String parameters = section("P");
		int at = parameters.indexOf(name + "(");
		if (at < 0) {
			return "";
		}
		int open = at + name.length();
		return parameters.substring(open + 1, close(parameters, open)).trim();
	}

}
