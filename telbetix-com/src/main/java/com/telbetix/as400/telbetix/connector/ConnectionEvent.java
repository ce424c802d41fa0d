package com.telbetix.as400.telbetix.connector;

import com.telbetix.as400.telbetix.connector.pool.PooledConnection;
import com.telbetix.telbetix.connector.TelbeTixException;

import java.util.EventObject;

/**
 * Tells a {@link ConnectionEventListener} that the handle of a pooled
 * connection was closed or met a connection error.
 */
public class ConnectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final TelbeTixException exception;

	/**
	 * Listeners get the pooled connection back through getSource(), and the error, if any, through
	 * getException().
	 */
	public ConnectionEvent(PooledConnection source, TelbeTixException exception) {
		super(source);
		this.exception = exception;
	}

	/**
	 * @return the connection error, null for a close
	 */
	public TelbeTixException getException() {
		return exception;
	}

}
