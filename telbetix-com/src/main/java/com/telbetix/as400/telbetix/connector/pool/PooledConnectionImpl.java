/*
 * Wraps one ConnectionImpl for the pool and hands out ConnectionWrapper handles on it; before each
 * new handle replaces the current one, the current one is closed. The statement wrappers report
 * failures through callConnectionEventListeners, which closes the handle after a connection error
 * and then tells each registered listener. Handle changes are synchronized on this object.
 */
package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.as400.telbetix.connector.ConnectionEvent;
import com.telbetix.as400.telbetix.connector.ConnectionEventListener;
import com.telbetix.as400.telbetix.connector.ConnectionImpl;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.TelbeTixException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link PooledConnection} on a {@link ConnectionImpl}.
 */
public class PooledConnectionImpl implements PooledConnection {

	public enum CONNECTION_EVENT {
		CONNECTION_CLOSED_EVENT, CONNECTION_ERROR_OCCURRED_EVENT
	}

	private final ConnectionImpl connection;

	/**
	 * Copy-on-write lets addConnectionEventListener, which is not synchronized, add listeners
	 * while a dispatch loop iterates over a snapshot.
	 */
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Null until the first getConnection; afterwards it holds the latest handle given out.
	 */
	private ConnectionWrapper handle;

	private PooledConnectionImpl(ConnectionImpl connection) {
		this.connection = connection;
	}

	public static PooledConnectionImpl getInstance(ConnectionImpl connection) {
		return new PooledConnectionImpl(connection);
	}

	@Override
	public synchronized Connection getConnection() {
		if (null != handle) {
			handle.close(false);
		}
		handle = ConnectionWrapper.getInstance(this, connection);
		return handle;
	}

	@Override
	public synchronized void close() {
		if (null != handle) {
			handle.close(false);
		}
		// The handle is closed before the physical connection, so the handle is not left open over
		// a closed connection.
		connection.close();
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners of an event; after a connection error the handle
	 * is closed, as the connection can't be used any more.
	 */
	synchronized void callConnectionEventListeners(CONNECTION_EVENT eventType, TelbeTixException exception) {
		if (CONNECTION_EVENT.CONNECTION_ERROR_OCCURRED_EVENT == eventType && null != handle) {
			handle.close(false);
		}
		ConnectionEvent event = new ConnectionEvent(this, exception);
		for (ConnectionEventListener listener : listeners) {
			// Any event type other than CONNECTION_CLOSED_EVENT is sent to
			// connectionErrorOccurred; the event carries the exception, which is null for a close.
			if (CONNECTION_EVENT.CONNECTION_CLOSED_EVENT == eventType) {
				listener.connectionClosed(event);
			} else {
				listener.connectionErrorOccurred(event);
			}
		}
	}

}
