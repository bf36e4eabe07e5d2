/*
 * An assertion failure that keeps its own copy of the error codes; getMessageWithDetails appends
 * their list form, for example "Mismatch [E1, E2]".
 */
package ch.e2e.test;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

/**
 * A failure that carries the error codes behind it.
 */
public class TestFailedError extends AssertionFailedError
{
	private final List<ErrorDetail> details;

	public TestFailedError(String message, List<ErrorDetail> details)
	{
		super(message);
		// Copied, so later changes to the caller's list do not change this failure's details.
		this.details = new ArrayList<>(details);
	}

	public List<ErrorDetail> getDetails()
	{
		return details;
	}

	public String getMessageWithDetails()
	{
		return details.isEmpty() ? getMessage() : getMessage() + " " + details;
	}
}
