package com.telbetix.as400.telbetix.connector;

/**
 * Failure opening or closing a session with the system.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * For failures found by the client itself, such as connecting a handler twice.
	 */
	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}

}
