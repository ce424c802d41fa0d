package it.zenviro.transformer;

import com.telbetix.as400.telbetix.connector.ConnectionManager;
import com.telbetix.telbetix.connector.Connection;

import java.io.File;

/**
 * A session to the AS400 stand-in (stubs/jt400) on this machine, which answers the test programs
 * from src/test/resources/as400-answers (SERVICE.FUNCTION.xml).
 */
public final class StandIn {

	private StandIn() {
	}

	public static Connection connection() throws Exception {
		// Set before connecting so the session answers from the test resources folder; going
		// through the URI decodes escaped characters such as spaces in the path.
		System.setProperty("telbetix.standin.answers", new File(StandIn.class.getResource("/as400-answers").toURI()).getPath());
		return ConnectionManager.getConnection("localhost", "tester", "secret", null);
	}
}
