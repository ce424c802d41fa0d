package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.fun.FUN;

/**
 * A session with a Telbetix system: FUNs are sent through the statements it
 * creates and their XML answers read back.
 */
public interface Connection {

	void close();

	Statement createStatement();

	/**
	 * @return the answer the system gave when the session was opened
	 */
	String getMetaData();

	String getUsername();

	boolean isClosed();

	PreparedStatement prepareStatement(String fun);

	/**
	 * Implementations need only the String form; this passes the FUN's text.
	 */
	default PreparedStatement prepareStatement(FUN fun) {
		return prepareStatement(fun.toString());
	}

}
