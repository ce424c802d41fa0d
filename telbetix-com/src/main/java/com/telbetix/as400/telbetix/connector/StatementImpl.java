package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.Statement;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.stream.FactoryConfigurationError;

class StatementImpl implements Statement {
	private ConnectionImpl connection;
	private String debugInfo;

	StatementImpl() {
		super();
	}

	StatementImpl(ConnectionImpl connection) {
		this();
		setConnection(connection);
	}
	private static final java.util.logging.Logger LOGGER = 
			java.util.logging.Logger.getLogger(StatementImpl.class.getName());


	/**
	 * Execution of the fun.
	 * 
	 * @param fun
	 * @return an event reader
	 */
	TelbetixEventReader createDocument(String fun) throws FactoryConfigurationError {
		TelbetixEventReader xmlEventReader = null;
		try {
			ConnectionImpl connectionImpl = getConnection();
			// A new request id is taken for every call. The id and fun are set before the request
			// is written, and the reply is read with the same Request object.
			long requestId = connectionImpl.createRequestId();
			TelbetixConnectionHandler telbetixConnectionHandler = connectionImpl.getTelbetixConnectionHandler();
			Request request = new Request();
			request.setId(requestId);
			request.setFun(fun);
			telbetixConnectionHandler.writeToQueue(request);
			String xmlAsString = telbetixConnectionHandler.readFromQueue(request);
			// The raw response is stored before parsing, so getDebugInfo still returns it if
			// building the reader below fails.
			setDebugInfo(xmlAsString);
			Reader reader = new StringReader(xmlAsString);
			LOGGER.finest("Getting the whole xml as string" + xmlAsString) ; 
			xmlEventReader = new TelbetixEventReader(reader);
		} catch (Exception ce) {
			throw new TelbeTixException(ce);
		}
		return xmlEventReader;
	}


	/**
	 * Executes the given fun on the telbetix system and returns a reader over
	 * the xml response.
	 *
	 * @param fun the fun to be sent to the telbetix system
	 * @return an event reader over the xml response
	 * @exception FactoryConfigurationError
	 */
	@Override
	public TelbetixEventReader executeQuery(String fun) throws FactoryConfigurationError {
		LOGGER.fine("Executing fun:" + fun) ;
		return createDocument(fun) ; 
	}

	ConnectionImpl getConnection() {
		return connection;
	}

	void setConnection(ConnectionImpl connection) {
		this.connection = connection;
	}

	/**
	 * Returns the xml response of the last executed fun.
	 *
	 * @return the response
	 */
	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
}
