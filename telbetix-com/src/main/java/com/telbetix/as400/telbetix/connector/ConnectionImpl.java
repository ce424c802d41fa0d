/*
 * Connection backed by a TelbetixConnectionHandler, which must be set through
 * setTelbetixConnectionHandler before use. Statements created here receive this connection,
 * getMetaData and getUsername read from the handler, and close disconnects the handler and marks
 * the connection closed. createRequestId hands out increasing ids for this connection.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.Statement;

import java.util.logging.Level;

public class ConnectionImpl implements Connection {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
			.getLogger(ConnectionImpl.class.getName());

	private TelbetixConnectionHandler telbetixConnectionHandler;

	private boolean isClosed;

	private long requestId;

	@Override
	public void close() {
		try {
			// A failed disconnect is only logged; isClosed still becomes true afterwards.
			telbetixConnectionHandler.disconnect();
		} catch (ConnectionException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
		}
		isClosed = true;
	}

	@Override
	public Statement createStatement() {
		return new StatementImpl(this);
	}

	@Override
	public String getMetaData() {
		return getTelbetixConnectionHandler().getResponseFromChangeEnv();
	}

	public TelbetixConnectionHandler getTelbetixConnectionHandler() {
		return telbetixConnectionHandler;
	}

	@Override
	public String getUsername() {
		return getTelbetixConnectionHandler().getUser();
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	@Override
	public PreparedStatement prepareStatement(String funAsString) {
		LOGGER.log(Level.FINE, "Preparing statement for fun: {0}", funAsString);
		return new PreparedStatementImpl(this, funAsString);
	}

	public void setTelbetixConnectionHandler(TelbetixConnectionHandler telbetixConnectionHandler) {
		this.telbetixConnectionHandler = telbetixConnectionHandler;
	}
	
	public long createRequestId() {
		// The pre-increment makes ids start at 1 and continue 2, 3, and so on, for each connection
		// separately.
		return ++this.requestId;
	}

}
