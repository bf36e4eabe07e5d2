package ch.e2e.test;

/**
 * A suite, a suite template or a testcase.
 */
public interface Testable
{
	String getName();
}
