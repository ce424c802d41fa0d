package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.as400.telbetix.connector.CommunicationException;
import com.telbetix.as400.telbetix.connector.ConnectionException;
import com.telbetix.telbetix.connector.TelbeTixException;

/**
 * Base of the objects the pool gives out over a {@link PooledConnectionImpl}.
 */
public abstract class WrapperBase {

	protected PooledConnectionImpl pooledConnection;

	protected WrapperBase(PooledConnectionImpl pooledConnection) {
		this.pooledConnection = pooledConnection;
	}

	/**
	 * Tells the pooled connection of the exception when it comes from the
	 * connection itself (its session or queues), then throws it again.
	 *
	 * @throws TelbeTixException always
	 */
	protected void checkAndFireConnectionError(TelbeTixException telbeTixException) throws TelbeTixException {
		// Walks the whole cause chain, so a session or queue failure wrapped in other exceptions
		// still marks the pooled connection. The break makes listeners hear of it at most once.
		for (Throwable cause = telbeTixException; null != cause; cause = cause.getCause()) {
			if (cause instanceof CommunicationException || cause instanceof ConnectionException) {
				pooledConnection.callConnectionEventListeners(
						PooledConnectionImpl.CONNECTION_EVENT.CONNECTION_ERROR_OCCURRED_EVENT, telbeTixException);
				break;
			}
		}
		// Rethrown whether or not listeners were told, so the caller always sees the original
		// exception.
		throw telbeTixException;
	}

}
