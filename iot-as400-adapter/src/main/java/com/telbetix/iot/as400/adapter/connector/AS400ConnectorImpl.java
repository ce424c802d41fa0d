/*
 * Runs a function string against the AS400 by taking a connection from the injected factory,
 * preparing the string as a statement and reading the result as XML. Errors are logged under the
 * service UUID and swallowed, so callers get an empty string on failure. The connection is closed
 * in the finally block.
 */
package com.telbetix.iot.as400.adapter.connector;

import com.telbetix.iot.as400.adapter.service.IotAs400AdapterService;
import com.telbetix.iot.models.log.LogService;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.ConnectionFactory;

import javax.ejb.Singleton;
import javax.inject.Inject;

@Singleton
public class AS400ConnectorImpl implements AS400Connector {

	/**
	 * The connection is kept in a field rather than a local, so it is shared across calls on this
	 * singleton.
	 */
	private Connection connection;
	
	@Inject
	private ConnectionFactory connectionFactory;
	
	@Inject
	protected LogService logService;

	@Inject
	protected IotAs400AdapterService service;

	@Override
	public String invoke(String fun) {

		logService.logDebug(service.getMicroserviceDefinition().getUuid(), "Invoke fun " + fun);

		// Starting from an empty string is what makes a failed call return "" instead of null.
		String xml = "";

		try {
			connection = connectionFactory.getConnection();

			// The replace below swaps every occurrence of that text in the whole XML string, not
			// only in the declaration.
			xml = connection.prepareStatement(fun).executeToXMLString();

			/*
			 * Replace encoding to UTF-8
			 */
			xml = xml.replace("ISO-8859-1", "UTF-8");

		} catch (Exception exc) {
			logService.logError(service.getMicroserviceDefinition().getUuid(), "ERROR invoking fun " + fun + ": " + exc.getMessage());
			logService.logError(service.getMicroserviceDefinition().getUuid(), exc);
		} finally {
			logService.logDebug(service.getMicroserviceDefinition().getUuid(), "Close connection");
			
			if (null != connection) {
				connection.close();
			}
		}

		return xml;
	}

}
