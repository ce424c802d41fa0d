/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between Java strings and the bytes of a CCSID
 * (EBCDIC code pages through the JDK's IBMxxx charsets).
 */
public class CharConverter {

	private final Charset charset;

	public CharConverter(int ccsid) throws UnsupportedEncodingException {
		this.charset = charsetOf(ccsid);
	}

	static Charset charsetOf(int ccsid) throws UnsupportedEncodingException {
		switch (ccsid) {
		case 1208:
			return StandardCharsets.UTF_8;
		case 819:
			return StandardCharsets.ISO_8859_1;
		case 367:
			return StandardCharsets.US_ASCII;
		case 1200:
		case 13488:
			return StandardCharsets.UTF_16BE;
		default:
			for (String name : new String[] { "IBM" + String.format("%03d", ccsid), "IBM0" + ccsid, "Cp" + ccsid }) {
				if (Charset.isSupported(name)) {
					return Charset.forName(name);
				}
			}
			throw new UnsupportedEncodingException("CCSID " + ccsid + " not supported");
		}
	}

	public String byteArrayToString(byte[] source) {
		return new String(source, charset);
	}

	public byte[] stringToByteArray(String source) {
		return source.getBytes(charset);
	}

}
