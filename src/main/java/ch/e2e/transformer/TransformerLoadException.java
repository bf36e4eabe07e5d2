package ch.e2e.transformer;

/**
 * A stylesheet that cannot be loaded.
 */
public class TransformerLoadException extends Exception
{
	public TransformerLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
