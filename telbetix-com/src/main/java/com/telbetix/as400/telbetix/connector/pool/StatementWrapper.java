/*
 * Passes Statement calls to the wrapped statement, routing a TelbeTixException from executeQuery
 * through checkAndFireConnectionError so the pooled connection learns of session or queue failures
 * before the exception is rethrown.
 */
package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.telbetix.connector.Statement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

/**
 * The statement given out by the pool: it tells the pooled connection of
 * connection errors.
 */
public class StatementWrapper extends WrapperBase implements Statement {

	protected static StatementWrapper getInstance(PooledConnectionImpl pooledConnection, Statement statement) {
		return new StatementWrapper(pooledConnection, statement);
	}

	private final Statement statement;

	protected StatementWrapper(PooledConnectionImpl pooledConnection, Statement statement) {
		super(pooledConnection);
		this.statement = statement;
	}

	@Override
	public TelbetixEventReader executeQuery(String fun) {
		try {
			return statement.executeQuery(fun);
		} catch (TelbeTixException telbeTixException) {
			checkAndFireConnectionError(telbeTixException);
			// This null is never returned: checkAndFireConnectionError always throws.
			return null;
		}
	}

	@Override
	public String getDebugInfo() {
		return statement.getDebugInfo();
	}

}
