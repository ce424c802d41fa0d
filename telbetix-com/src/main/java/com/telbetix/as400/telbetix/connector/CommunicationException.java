package com.telbetix.as400.telbetix.connector;

/**
 * Failure writing to or reading from the session queues.
 */
public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Always wraps a cause; QueueHandler drops the data queue service before throwing it.
	 */
	public CommunicationException(Throwable cause) {
		super(cause);
	}

}
