/*
 * Runs a FUN query through the connection and turns the XML stream it returns into a TelbetixEDT.
 * The stream is read through a chain of setup, variables and message readers. After the main
 * conversion, the messages, setup, variables and debug info taken from the readers and the
 * statement are attached to the result. A connection must be set before transform is called.
 */
package it.zenviro.transformer.xed;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.MessageEventReader;
import it.zenviro.loocup.connector.reader.SetupEventReader;
import it.zenviro.loocup.connector.reader.VariablesEventReader;
import it.zenviro.transformer.ConversionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public class FUNToXED {

    /**
     * Set through the constructor or setter; transform reads it via getConnection.
     */
    private Connection connection;

    private static final Logger LOGGER = Logger.getLogger(FUNToXED.class.getName());

    public FUNToXED() {
    }

    public FUNToXED(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public TelbetixEDT transform(FUN fun) {
        TelbetixEDT telbetixXED = null;
        LOGGER.log(Level.FINEST, "Transforming fun: {0}",
                new Object[]{fun.toString()});
        PreparedStatement preparedStatement = getConnection().prepareStatement(fun);
        MessageEventReader messageEventReader = null;
        try {
            XMLEventReader xmlEventReader = preparedStatement.executeQuery();
            // Each reader takes the previous one as its source, so toTelbetixXED reads the stream
            // through the whole chain.
            SetupEventReader setupXMLEventReader = new SetupEventReader(xmlEventReader);
            VariablesEventReader varXMLEventReader = new VariablesEventReader(setupXMLEventReader);
            messageEventReader = new MessageEventReader(varXMLEventReader);
            telbetixXED = XMLToTelbetixXED.toTelbetixXED(messageEventReader);
            // The reader is flushed before its messages are taken.
            messageEventReader.flush();
            telbetixXED.setMessages(messageEventReader.getMessages());
            // Setup and variables are read from their readers only after the stream has been
            // consumed above.
            telbetixXED.setSetup(setupXMLEventReader.getSetup());
            telbetixXED.setVariables(varXMLEventReader.getSetupVariables());
            telbetixXED.setDebugInfo(preparedStatement.getDebugInfo());
        } catch (XMLStreamException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw new ConversionException(ex.getMessage());
        } catch (TelbeTixException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            // A close failure is only logged, so it never replaces the result or an exception
            // already being thrown.
            try {
                if (null != messageEventReader) {
                    messageEventReader.close();
                }
            } catch (XMLStreamException exception) {
                LOGGER.log(Level.SEVERE, exception.getMessage());
            }
        }
        return telbetixXED;
    }
}
