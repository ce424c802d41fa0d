package com.telbetix.as400.telbetix.connector;

/**
 * Receives each {@link Request} sent to the system: once when it is read
 * back, and again with its response and duration.
 */
public interface Logger {

	/**
	 * The same Request is passed both times. The second call also sees the response and duration
	 * set.
	 */
	void log(Request request);

}
