package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

/**
 * A FUN fixed when the statement is prepared.
 */
public interface PreparedStatement {

	/**
	 * Executes the fun and returns a reader over its xml answer.
	 */
	TelbetixEventReader executeQuery();

	/**
	 * Executes the fun and returns its xml answer.
	 */
	String executeToXMLString();

	/**
	 * @return the xml answer of the last execution
	 */
	String getDebugInfo();

}
