/*
 * Static factory for a direct, unpooled connection: it configures a TelbetixConnectionHandler,
 * connects it, and wraps it in a ConnectionImpl. The four-argument form passes a null environment.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.TelbetixConnectionException;

public class ConnectionManager {

	public static Connection getConnection(String serverName, String userName, String password, Integer ccsid)
			throws TelbetixConnectionException {
		return getConnection(serverName, userName, password, null, ccsid);
	}

	public static Connection getConnection(String serverName, String userName, String password, String environment, Integer ccsid)
			throws TelbetixConnectionException {
		TelbetixConnectionHandler telbetixConnectionHandler = new TelbetixConnectionHandler();
		telbetixConnectionHandler.setServer(serverName);
		// The user name is upper-cased, so "user1" is sent as "USER1"; a null user name throws
		// NullPointerException before any connect is attempted.
		telbetixConnectionHandler.setUser(userName.toUpperCase());
		telbetixConnectionHandler.setPassword(password);
		telbetixConnectionHandler.setEnv(environment);
		telbetixConnectionHandler.setCCSID(ccsid);
		try {
			telbetixConnectionHandler.connect();
		} catch (ConnectionException ex) {
			throw new TelbetixConnectionException(ex);
		}
		ConnectionImpl connection = new ConnectionImpl();
		connection.setTelbetixConnectionHandler(telbetixConnectionHandler);
		return connection;
	}

}
