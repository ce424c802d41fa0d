package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.as400.telbetix.connector.ConnectionEventListener;
import com.telbetix.telbetix.connector.Connection;

/**
 * A physical connection kept by the pool: it hands out a handle on it and
 * tells its listeners when the handle is closed or meets a connection error.
 */
public interface PooledConnection {

	/**
	 * @return a new handle on the connection (a previous handle is closed)
	 */
	Connection getConnection();

	/**
	 * Closes the physical connection.
	 */
	void close();

	/**
	 * Each listener added is told of every later close or error of a handle.
	 */
	void addConnectionEventListener(ConnectionEventListener listener);

}
