package com.telbetix.as400.telbetix.connector;

import java.util.EventListener;

/**
 * Told of the events of a pooled connection.
 */
public interface ConnectionEventListener extends EventListener {

	/**
	 * The application closed its handle: the connection can be reused.
	 */
	void connectionClosed(ConnectionEvent event);

	/**
	 * The connection met an error: it can't be used any more.
	 */
	void connectionErrorOccurred(ConnectionEvent event);

}
