/*
 * Runs a command string and uses its XML reply twice: once to stream setup data into a form the
 * caller supplies, and again, as raw text, to build the panel's layout groups bound to that same
 * form. The connection must be set before transform is called. The response carries the debug
 * information and, when the reply defines any, the node layouts. Error handling and reader closing
 * follow the same pattern as the panel init transformer.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;

import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.layout.FUNToLayouts;
import it.zenviro.transformer.layout.Layout;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public class FUNToInputPanelSetup {

	private static final Logger LOGGER = Logger.getLogger(FUNToInputPanelSetup.class.getName());

	private Connection connection;

	public FUNToInputPanelSetup() {
	}

	public FUNToInputPanelSetup(final Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(final Connection connection) {
		this.connection = connection;
	}

	public InputPanelResponse transform(final String funAsString, final TelbetixForm form) {
		final InputPanelResponse inputPanelResponse = new InputPanelResponse();

		LOGGER.log(Level.FINEST, "Transforming fun: {0}", funAsString);
		final PreparedStatement preparedStatement = this.getConnection().prepareStatement(funAsString);
		XMLEventReader xmlEventReader = null;
		try {
			xmlEventReader = preparedStatement.executeQuery();
			// The debug information is read here and reused below as the XML source for the layout
			// pass, because the event reader can be consumed only once.
			String xmlAsString = preparedStatement.getDebugInfo();
			// Mutates the caller's form in place. The layout transformer below depends on the form
			// already being completed.
			XMLToInputPanelSetup.completeForm(xmlEventReader, form);
			inputPanelResponse.setDebugInfo(preparedStatement.getDebugInfo());

			FUNToLayouts<InputFieldGroup> fUNToLayouts = new FUNToLayouts<>();
			// No connection is needed because the layouts are parsed from the XML string already
			// received, not fetched again.
			fUNToLayouts.setConnection(null);
			// Binds layout groups to this form so that group contents resolve to the form's
			// fields.
			fUNToLayouts.setContentTransformer(new InputFieldGroupFormTransformer(form));
			if (xmlAsString != null) {
				Layout<InputFieldGroup> layout = fUNToLayouts.transformFromXml(xmlAsString);
				// Layouts are left unset on the response when the reply defines none.
				if (layout.getNodeLayouts() != null) {
					inputPanelResponse.setLayouts(layout.getNodeLayouts());
				}
			}

		} catch (XMLStreamException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			throw new ConversionException(ex.getMessage());
		} catch (TelbeTixException ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			throw ex;
		} finally {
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
