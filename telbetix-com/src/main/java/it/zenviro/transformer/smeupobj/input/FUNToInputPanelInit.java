/*
 * Runs a command string through a connection and turns the XML reply into the initial field list
 * of an input panel, plus the backend's debug information. The connection must be set, by
 * constructor or setter, before transform is called. XML stream errors are logged and rethrown as
 * ConversionException, while backend exceptions are logged and passed on unchanged.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;

import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public class FUNToInputPanelInit {

	private static final Logger LOGGER = Logger.getLogger(FUNToInputPanelInit.class.getName());

	private Connection connection;

	public FUNToInputPanelInit() {
	}

	public FUNToInputPanelInit(final Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(final Connection connection) {
		this.connection = connection;
	}

	public InputPanelResponse transform(final String funAsString) {
		final InputPanelResponse inputPanelResponse = new InputPanelResponse();

		LOGGER.log(Level.FINEST, "Transforming fun: {0}", funAsString);
		// Fails at this point if no connection was supplied.
		final PreparedStatement preparedStatement = this.getConnection().prepareStatement(funAsString);
		XMLEventReader xmlEventReader = null;
		try {
			xmlEventReader = preparedStatement.executeQuery();
			// The form fields are built only from the streamed reply. No form object is passed in.
			inputPanelResponse.setFields(XMLToInputPanelInit.completeForm(xmlEventReader));
			inputPanelResponse.setDebugInfo(preparedStatement.getDebugInfo());
		} catch (XMLStreamException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			// Only the message is kept, so the original stack trace reaches the log but not the
			// caller.
			throw new ConversionException(ex.getMessage());
		} catch (TelbeTixException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			throw ex;
		} finally {
			// The reader is closed whether parsing succeeded or failed. A close error is only
			// logged, so it never hides the result or the first exception.
			try {
				if (null != xmlEventReader) {
					xmlEventReader.close();
				}
			} catch (XMLStreamException ex) {
				LOGGER.log(Level.SEVERE, ex.getMessage());
			}
		}
		return inputPanelResponse;
	}

}
