/*
 * Gives FUNToTelbetixTable a Connection whose prepared statements return one fixed XML answer for
 * any FUN. It checks that the one-argument transform throws ConversionException on that answer,
 * while transform with false returns the table with the message and the raw answer as debug info.
 */
package it.zenviro.transformer;

import static org.junit.Assert.assertEquals;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.Statement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.StringReader;

import javax.xml.stream.XMLStreamException;

import org.junit.Test;

/**
 * An answer carrying an error message: an error for MasqueratorHelper's transform(fun), kept as a message
 * for FUNToInputPanelUpdate's transform(fun, false)
 */
public class FUNToTelbetixTableTest {

	/**
	 * A grid with one column CLS, no rows and a single Messaggio with Gravita 50.
	 */
	private static final String ANSWER = "<UiTelbetix><Griglia><Colonna Cod=\"CLS\"/></Griglia><Righe/>"
			+ "<Messaggi><Messaggio Testo=\"Classe non trovata\" Gravita=\"50\"/></Messaggi></UiTelbetix>";

	/** a session that answers every FUN with ANSWER */
	private static Connection answering() {
		// Only prepareStatement answers; the other methods return null, empty strings or false.
		return new Connection() {
			public void close() {
			}

			public Statement createStatement() {
				return null;
			}

			public String getMetaData() {
				return "";
			}

			public String getUsername() {
				return "";
			}

			public boolean isClosed() {
				return false;
			}

			public PreparedStatement prepareStatement(String fun) {
				return new PreparedStatement() {
					public TelbetixEventReader executeQuery() {
						try {
							// Each call creates a new reader over the fixed string, so repeated
							// queries read it from the start.
							return new TelbetixEventReader(new StringReader(ANSWER));
						} catch (XMLStreamException e) {
							// The reader constructor declares XMLStreamException, which is wrapped
							// here in TelbeTixException.
							throw new TelbeTixException(e);
						}
					}

					public String executeToXMLString() {
						return ANSWER;
					}

					public String getDebugInfo() {
						return ANSWER;
					}
				};
			}
		};
	}

	@Test(expected = ConversionException.class)
	public void errorMessageFails() {
		new FUNToTelbetixTable(answering()).transform("F(EXB;DMSER_01;MAS.CLS)");
	}

	@Test
	public void errorMessageKeptWhenAsked() {
		// Passing false keeps the message in the table instead of failing.
		TelbetixTable table = new FUNToTelbetixTable(answering()).transform("F(EXB;DMSER_01;MAS.CLS)", false);
		assertEquals("Classe non trovata", table.getMessages().get(0).getMessage());
		assertEquals(ANSWER, table.getDebugInfo());
	}
}
