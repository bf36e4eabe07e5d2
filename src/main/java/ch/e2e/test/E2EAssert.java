/*
 * Ends a test by throwing TestFailedError with the message and details.
 */
package ch.e2e.test;

import java.util.List;

public class E2EAssert
{
	public static void fail(String message, List<ErrorDetail> details)
	{
		throw new TestFailedError(message, details);
	}
}
