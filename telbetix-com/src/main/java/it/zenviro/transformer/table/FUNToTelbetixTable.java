/*
 * Runs a FUN command string on a Connection and turns the XML it returns into a TelbetixTable. A
 * connection must be supplied, through the constructor or the setter, before transform is called.
 * transform prepares the statement, parses the reader with XMLToTelbetixTable, stamps the table
 * with the FUN text and the statement's debug info, and then closes the reader whether or not
 * parsing succeeded.
 */
package it.zenviro.transformer.table;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.ConversionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/**
 * Esegue una FUN sulla connessione e ne legge la risposta in una TelbetixTable
 */
public class FUNToTelbetixTable {

	private static final Logger LOGGER = Logger.getLogger(FUNToTelbetixTable.class.getName());

	private Connection connection;

	public FUNToTelbetixTable() {
	}

	public FUNToTelbetixTable(final Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Defaults to throwing when the reply contains an ERROR message.
	 */
	public TelbetixTable transform(final String funAsString) {
		return transform(funAsString, true);
	}

	/**
	 * @param throwOnError se true un messaggio di gravita' ERROR nella risposta diventa ConversionException;
	 *                     se false resta nei messaggi della tabella
	 */
	public TelbetixTable transform(final String funAsString, final boolean throwOnError) {
		TelbetixTable telbetixTable = null;
		LOGGER.log(Level.FINEST, "Transforming fun: {0}", funAsString);
		// If no connection has been set, this call fails with a NullPointerException.
		final PreparedStatement preparedStatement = this.getConnection().prepareStatement(funAsString);
		XMLEventReader xmlEventReader = null;
		try {
			xmlEventReader = preparedStatement.executeQuery();
			telbetixTable = XMLToTelbetixTable.toTelbetixTable(xmlEventReader);
			telbetixTable.setFun(funAsString);
			telbetixTable.setDebugInfo(preparedStatement.getDebugInfo());
		} catch (XMLStreamException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			// XML stream errors are rewrapped as ConversionException carrying only the message;
			// TelbeTixException is logged and rethrown unchanged.
			throw new ConversionException(ex.getMessage());
		} catch (TelbeTixException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			throw ex;
		} finally {
			// A failure to close is only logged, so it does not replace the table or an exception
			// already thrown from the try block.
			try {
				if (null != xmlEventReader) {
					xmlEventReader.close();
				}
			} catch (XMLStreamException ex) {
				LOGGER.log(Level.SEVERE, ex.getMessage());
			}
		}
		// Checked only after the whole table has been built; the first ERROR message aborts the
		// call, while messages of other gravities pass through.
		if (throwOnError) {
			for (TelbeTixMessage message : telbetixTable.getMessages()) {
				if (TelbeTixMessage.Gravity.ERROR == message.getGravity()) {
					throw new ConversionException(message.getMessage());
				}
			}
		}
		return telbetixTable;
	}
}
