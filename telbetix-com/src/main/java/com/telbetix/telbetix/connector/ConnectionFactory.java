package com.telbetix.telbetix.connector;

import java.io.Serializable;

/**
 * Hands out {@link Connection}s to a Telbetix system.
 */
public interface ConnectionFactory extends Serializable {

	/**
	 * Failure to connect is a checked exception the caller must handle. Implementations must be
	 * serializable.
	 */
	Connection getConnection() throws TelbetixConnectionException;

}
