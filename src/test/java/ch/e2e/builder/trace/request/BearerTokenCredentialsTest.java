/*
 * Gets bearer tokens from the child server's service port with BearerTokenCredentials and checks
 * the failure messages. One server, started with fixed credentials, serves all tests through a
 * location built once before them. assertFails expects a RequestException with an exact message.
 */
package ch.e2e.builder.trace.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.e2e.StandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BearerTokenCredentialsTest
{
	private static StandIn standIn;
	private static String location;

	@BeforeClass
	public static void startStandIn() throws Exception
	{
		standIn = StandIn.start("tester", "secret");
		location = "http://localhost:" + standIn.servicePort + "/ctx/service";
	}

	@AfterClass
	public static void stopStandIn()
	{
		standIn.close();
	}

	@Test
	public void givesBearerTokenOfSignInEndpoint() throws Exception
	{
		// Any non-blank token after 'Bearer ' is accepted; the second call shows that a query
		// string on the location is allowed.
		String value = new BearerTokenCredentials(location, "tester", "secret").requestAuthorizationValue();
		assertTrue(value, value.matches("Bearer \\S+"));
		value = new BearerTokenCredentials(location + "?a=b", "tester", "secret").requestAuthorizationValue();
		assertTrue(value, value.matches("Bearer \\S+"));
	}

	@Test
	public void failsWithEndpointDescriptionOrInvalidUri()
	{
		assertFails("Invalid user credentials", new BearerTokenCredentials(location, "tester", "wrong"));
		// A location without a path is rejected with this message.
		assertFails("Invalid URI.", new BearerTokenCredentials("http://localhost:" + standIn.servicePort, "tester", "secret"));
	}

	private static void assertFails(String message, BearerTokenCredentials credentials)
	{
		try
		{
			credentials.requestAuthorizationValue();
			// fail throws AssertionError, which the catch below does not catch, so a call that
			// returns normally fails the test.
			fail("no RequestException");
		}
		catch (RequestException e)
		{
			assertEquals(message, e.getMessage());
		}
	}
}
