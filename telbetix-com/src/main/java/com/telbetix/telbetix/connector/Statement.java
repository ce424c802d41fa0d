package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

/**
 * Executes FUNs given at execution time.
 */
public interface Statement {

	/**
	 * Executes the given fun and returns a reader over its xml answer.
	 */
	TelbetixEventReader executeQuery(String fun);

	/**
	 * @return the xml answer of the last executed fun
	 */
	String getDebugInfo();

}
