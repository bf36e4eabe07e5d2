package ch.e2e.test;

import java.util.Collections;
import java.util.List;

/**
 * A failure or an error of a testcase, kept for the report.
 */
public class ErrorElement
{
	private final Throwable throwable;

	public ErrorElement(Throwable throwable)
	{
		this.throwable = throwable;
	}

	public String getMessage()
	{
		return throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
	}

	public List<ErrorDetail> getErrorDetails()
	{
		return throwable instanceof TestFailedError ? ((TestFailedError) throwable).getDetails()
				: Collections.<ErrorDetail> emptyList();
	}
}
