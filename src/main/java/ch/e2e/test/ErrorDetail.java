package ch.e2e.test;

/**
 * One error code of a failure.
 */
public class ErrorDetail
{
	private final String code;

	public ErrorDetail(String code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return code;
	}
}
