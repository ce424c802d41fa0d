package com.telbetix.telbetix.connector;

/**
 * A connection to a Telbetix system could not be had.
 */
public class TelbetixConnectionException extends Exception {

	/**
	 * Checked, and carries only the cause.
	 */
	private static final long serialVersionUID = 1L;

	public TelbetixConnectionException(Throwable cause) {
		super(cause);
	}

}
