/*
 * Binds a FUN text at construction, so the no-argument execute methods of PreparedStatement run it
 * through the inherited createDocument.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

/**
 * A statement on the fun given when it is prepared.
 */
class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

	private final String fun;

	PreparedStatementImpl(ConnectionImpl connection, String fun) {
		super(connection);
		this.fun = fun;
	}

	@Override
	public TelbetixEventReader executeQuery() {
		return createDocument(fun);
	}

	@Override
	public String executeToXMLString() {
		// The reader is dropped; the XML text comes from getDebugInfo, which the statement
		// contract defines as the answer of the last execution.
		createDocument(fun);
		return getDebugInfo();
	}

}
