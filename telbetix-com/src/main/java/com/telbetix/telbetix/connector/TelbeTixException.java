package com.telbetix.telbetix.connector;

/**
 * Failure while talking to a Telbetix system.
 */
public class TelbeTixException extends RuntimeException {

	/**
	 * Unchecked, unlike TelbetixConnectionException, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	public TelbeTixException(String message) {
		super(message);
	}

	public TelbeTixException(Throwable cause) {
		super(cause);
	}

}
