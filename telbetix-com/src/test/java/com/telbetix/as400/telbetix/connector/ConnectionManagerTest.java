/*
 * Checks that a sign-on with an empty password is refused, and that the refusal is reported as a
 * TelbetixConnectionException whose cause is a ConnectionException and whose message mentions the
 * password.
 */
package com.telbetix.as400.telbetix.connector;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telbetix.telbetix.connector.TelbetixConnectionException;

import org.junit.Test;

public class ConnectionManagerTest {

	@Test
	public void refusedSignOnReportedWithItsCause() {
		try {
			ConnectionManager.getConnection("localhost", "iotuser", "", "IOT", 280);
			fail("the stand-in host wants a password");
		} catch (TelbetixConnectionException expected) {
			assertTrue(expected.getCause() instanceof ConnectionException);
			assertTrue(expected.getMessage(), expected.getMessage().contains("Password"));
		}
	}

}
