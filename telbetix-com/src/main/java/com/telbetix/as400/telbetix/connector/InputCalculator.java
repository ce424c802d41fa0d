package com.telbetix.as400.telbetix.connector;

import com.ibm.as400.access.CharConverter;
import com.telbetix.telbetix.connector.fun.FUN;

import java.io.UnsupportedEncodingException;

/**
 * Calculates the data queue entry of a {@link FUN}: text in the CCSID of the
 * system made of
 * <ul>
 * <li>0-10: the kind of message ({@link FUN#getMessaggio()}: FUN, COM), blank padded;</li>
 * <li>10-20: the length of the FUN text, zero padded;</li>
 * <li>20-: the FUN text.</li>
 * </ul>
 */
public class InputCalculator {

	private int ccsid;

	public void setCcsid(int ccsid) {
		this.ccsid = ccsid;
	}

	public byte[] toByte(FUN fun) throws UnsupportedEncodingException {
		// A null kind becomes ten blanks.
		String kind = null == fun.getMessaggio() ? "" : fun.getMessaggio();
		String text = fun.toString();
		// The length counts characters, not converted bytes. For example, kind "FUN" and a 42-char
		// text give "FUN       0000000042" followed by the text.
		String entry = String.format("%-10s%010d%s", kind, text.length(), text);
		return new CharConverter(ccsid).stringToByteArray(entry);
	}

}
