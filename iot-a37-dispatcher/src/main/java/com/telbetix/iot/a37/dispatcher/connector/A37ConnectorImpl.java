/*
 * Implements the connector by taking a connection from the injected factory for each call,
 * executing the function string as a statement and returning its result as an XML string.
 */
package com.telbetix.iot.a37.dispatcher.connector;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.ConnectionFactory;

import javax.ejb.Singleton;
import javax.inject.Inject;

@Singleton
public class A37ConnectorImpl implements A37Connector {

	private Connection connection;
	
	@Inject
	private ConnectionFactory connectionFactory;
	
	@Inject
	protected LogService logService;
	
	public A37ConnectorImpl() {}
	
	public String invoke(String fun) {
		logService.logDebug("", "Invoke fun " + fun);
		String xml = "";

		// Any exception is logged and swallowed, so callers get an empty string; the finally block
		// closes the connection whether or not execution succeeded.
		try {			
			connection = connectionFactory.getConnection();
			xml = connection.prepareStatement(fun).executeToXMLString();
		} catch (Exception exc) {
			logService.logError("", "ERROR invoking fun " + fun + ": " + exc.getMessage());
			logService.logError("", exc);
		} finally {
			logService.logDebug("", "Close connection");
			if (null != connection) {
				connection.close();
			}
		}

		return xml;
	}
}
