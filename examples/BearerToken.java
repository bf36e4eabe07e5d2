import ch.e2e.builder.trace.request.BearerTokenCredentials;

/**
 * Prints the Authorization value that the sign-in endpoint gives: BearerToken LOCATION USER PASSWORD
 */
public class BearerToken
{
	public static void main(String[] args)
	{
		try
		{
			System.out.println(new BearerTokenCredentials(args[0], args[1], args[2]).requestAuthorizationValue());
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}
}
