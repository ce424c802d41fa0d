package com.telbetix.telbetix.connector.fun;

/**
 * Parses the text of a FUN (<tt>F(comp;service;function) 1(t;p;k) 2(...)
 * 3(...) P(...) INPUT(...)</tt>) into a {@link FUN}.
 * <p>
 * Sections may nest round brackets (<tt>P(Tag(::SEZ))</tt>,
 * <tt>INPUT(MSG(A(1) B(2)))</tt>); free text between
 * <tt>_$_STXT_$_</tt> and <tt>_$_ETXT_$_</tt> may hold any bracket.
 * A section left open takes the rest of the text.
 */
public class FUNParser {

	private static final String FREE_TEXT_START = "_$_STXT_$_";
	private static final String FREE_TEXT_END = "_$_ETXT_$_";

	public FUN parse(String funAsString) {
		FUN fun = new FUN();
		// A null text gives a FUN with no sections.
		if (null == funAsString) {
			return fun;
		}
		String text = funAsString.trim();
		int position = 0;
		while (position < text.length()) {
			int open = text.indexOf('(', position);
			if (open < 0) {
				break;
			}
			// The key is the last word before "(", so earlier words are dropped: "x F(a)" gives
			// key "F".
			String key = text.substring(position, open).trim();
			int blank = Math.max(key.lastIndexOf(' '), key.lastIndexOf('\t'));
			if (blank >= 0) {
				key = key.substring(blank + 1);
			}
			int close = findClose(text, open);
			if (close < 0) {
				// A section left open runs to the last ")" after it, else to the end: "P(a(b)"
				// gives content "a(b".
				int last = text.lastIndexOf(')');
				close = last > open ? last : text.length();
			}
			// A repeated key replaces the earlier content and keeps its place.
			fun.setSection(key, text.substring(open + 1, close));
			position = close + 1;
		}
		return fun;
	}

	/**
	 * @return the index of the bracket closing the one at open, -1 if none
	 */
	private int findClose(String text, int open) {
		// Counting starts on the opening bracket itself, so depth is 1 after it.
		int depth = 0;
		int i = open;
		while (i < text.length()) {
			// Brackets inside free text are not counted; free text with no end marker leaves the
			// section open.
			if (text.startsWith(FREE_TEXT_START, i)) {
				int end = text.indexOf(FREE_TEXT_END, i + FREE_TEXT_START.length());
				if (end < 0) {
					return -1;
				}
				i = end + FREE_TEXT_END.length();
				continue;
			}
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
			i++;
		}
		return -1;
	}

}
