/*
 * Predicate that treats a connection as alive when a fixed function call, run on a separate
 * thread, returns an XML reply within 40 seconds.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

public class ConnectionValidator implements Predicate<Connection> {

	private static final String DUMMY_FUN = "F(;;)";

	/**
	 * Evaluates this predicate on the given argument.
	 *
	 * @param connection the input argument
	 * @return {@code true} if the input argument matches the predicate,
	 *         otherwise {@code false}
	 */
	@Override
	public boolean test(final Connection connection) {

		boolean valid = false;
		FutureTask<Boolean> theTask = null;
		try {
			theTask = new FutureTask<>(
					() -> {
						Boolean validConnection = Boolean.FALSE;
						// prepareStatement sits outside the inner try, so if it throws, the task
						// fails, get throws ExecutionException, and test returns false.
						final PreparedStatement preparedStatement = connection.prepareStatement(DUMMY_FUN);					
						String result = null;
						try {
							result = preparedStatement.executeToXMLString();
							// Only a reply beginning with "<?xml" counts as valid; any exception
							// during execution leaves the result false.
							validConnection = result.startsWith("<?xml");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return validConnection;
					});

			new Thread(theTask).start();
			// On timeout, interruption or execution failure, valid stays false; the worker thread
			// is not stopped when the wait times out.
			valid = theTask.get(40000, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return valid;
	}
}
