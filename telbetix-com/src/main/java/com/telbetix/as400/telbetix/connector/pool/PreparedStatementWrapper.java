/*
 * Passes each PreparedStatement call to the wrapped statement. A TelbeTixException from either
 * execute method goes to checkAndFireConnectionError, which reports session or queue failures to
 * the pooled connection and then rethrows, so callers still receive the exception.
 */
package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

/**
 * The prepared statement given out by the pool: it tells the pooled
 * connection of connection errors.
 */
public class PreparedStatementWrapper extends WrapperBase implements PreparedStatement {

	protected static PreparedStatementWrapper getInstance(PooledConnectionImpl pooledConnection,
			PreparedStatement preparedStatement) {
		return new PreparedStatementWrapper(pooledConnection, preparedStatement);
	}

	private final PreparedStatement preparedStatement;

	protected PreparedStatementWrapper(PooledConnectionImpl pooledConnection, PreparedStatement preparedStatement) {
		super(pooledConnection);
		this.preparedStatement = preparedStatement;
	}

	@Override
	public TelbetixEventReader executeQuery() {
		try {
			return preparedStatement.executeQuery();
		} catch (TelbeTixException telbeTixException) {
			checkAndFireConnectionError(telbeTixException);
			// The return is never reached, because checkAndFireConnectionError always throws; it
			// is only there because Java cannot see that.
			return null;
		}
	}

	@Override
	public String executeToXMLString() {
		try {
			return preparedStatement.executeToXMLString();
		} catch (TelbeTixException telbeTixException) {
			checkAndFireConnectionError(telbeTixException);
			return null;
		}
	}

	@Override
	public String getDebugInfo() {
		// getDebugInfo is passed straight through with no error check.
		return preparedStatement.getDebugInfo();
	}

}
