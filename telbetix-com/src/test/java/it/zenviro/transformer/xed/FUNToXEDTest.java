/*
 * Checks that transforming a parsed FUN editor request over a connection gives an editor whose
 * text, first message, setup, variable expressions and debug output hold the expected values.
 */
package it.zenviro.transformer.xed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.StandIn;

import org.junit.Test;

public class FUNToXEDTest {

	@Test
	public void anEditorIsReadWithItsMessagesSetupAndVariables() throws Exception {
		Connection connection = StandIn.connection();
		// The finally block closes the connection even when the transform or an assertion throws.
		try {
			TelbetixEDT xed = new FUNToXED(connection).transform(new FUNParser().parse("F(EDT;NOTE_01;READ) 1(NT;;N01)"));

			assertEquals("Prima riga\nSeconda riga", xed.getText());
			assertEquals("Nota letta", xed.getMessages().get(0).getMessage());
			assertTrue(xed.getSetup() != null);
			// The expression list is compared through its toString form.
			assertEquals("[NOTA(N01)]", xed.getVariables().getSchExpressions().toString());
			assertTrue(xed.getDebugInfo().contains("<Testo>Prima riga</Testo>"));
		} finally {
			connection.close();
		}
	}
}
