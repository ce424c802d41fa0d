/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A fixed length text field in a CCSID: strings are blank padded or cut to
 * the length in bytes.
 */
public class AS400Text {

	private final int length;
	private final CharConverter converter;

	public AS400Text(int length, int ccsid) {
		this.length = length;
		try {
			this.converter = new CharConverter(ccsid);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public byte[] toBytes(Object javaValue) {
		byte[] text = converter.stringToByteArray(javaValue.toString());
		byte[] blank = converter.stringToByteArray(" ");
		byte[] bytes = Arrays.copyOf(text, length);
		for (int i = text.length; i + blank.length <= length; i += blank.length) {
			System.arraycopy(blank, 0, bytes, i, blank.length);
		}
		return bytes;
	}

	public Object toObject(byte[] as400Value) {
		return converter.byteArrayToString(Arrays.copyOf(as400Value, Math.min(length, as400Value.length)));
	}

}
