package ch.e2e.test;

import ch.e2e.dom.DomUtilities;

import java.io.File;

public class E2ETestSuiteTemplateFactory
{
	private static final E2ETestSuiteTemplateFactory INSTANCE = new E2ETestSuiteTemplateFactory();

	public static E2ETestSuiteTemplateFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Reads a suite file; its root element is the root suite.
	 */
	public E2ETestSuiteTemplate getTemplate(File testsuiteFile, boolean validate) throws Exception
	{
		return new E2ETestSuiteTemplate(DomUtilities.parse(testsuiteFile, false, validate, false).getDocumentElement(), null);
	}
}
