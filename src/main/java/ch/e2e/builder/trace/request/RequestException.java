package ch.e2e.builder.trace.request;

/**
 * A request to a location that failed; the message tells why.
 */
public class RequestException extends Exception
{
  public RequestException(String location, String code, String message)
  {
    super(message);
  }
}
