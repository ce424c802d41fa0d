package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.telbetix.connector.TelbetixConnectionException;

/**
 * No connection could be had from the pool.
 */
public class ConnectionPoolException extends TelbetixConnectionException {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the failure that kept the pool from giving out a connection.
	 */
	public ConnectionPoolException(Throwable cause) {
		super(cause);
	}

}
