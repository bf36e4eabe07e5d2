/*
 * Builds a JUnit-style XML report from the suites added to this test unit. It has a "testsuites"
 * root, one "testsuite" element per suite at any depth, "testcase" children and one "error"
 * element per reported error or error detail. Nested suites are flattened: each one is appended
 * directly under the root, and its name carries its parent path instead.
 */
package ch.e2e.builder.regtest;

import ch.e2e.dom.DomUtilities;
import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.Testable;
import ch.e2e.test.junit.TestUnit;

import java.io.OutputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RunnerTestUnit extends TestUnit
{
	public void serialize(OutputStream logFile) throws Exception
	{
		Document testUnitDocument = DomUtilities.newDocument("testsuites");
		Element rootElement = testUnitDocument.getDocumentElement();
		for (E2ETestSuite testSuite : getTestSuites())
		{
			appendTestSuite(testSuite, rootElement);
		}

		DomUtilities.serialize(logFile, testUnitDocument, true);
	}

	private void appendTestSuite(E2ETestSuite testSuite, Element rootElement)
	{
		Element testSuiteElement = rootElement.getOwnerDocument().createElement("testsuite");
		testSuiteElement.setAttribute("name", makeName(testSuite));
		testSuiteElement.setAttribute("tests", String.valueOf(testSuite.countTestCases()));
		rootElement.appendChild(testSuiteElement);

		appendTestcases(testSuite.getTestcases(), testSuiteElement);
	}

	/**
	 * Builds a dotted path from the outermost parent down to this suite, replacing dots inside
	 * each name with underscores so that dots only separate levels; suite "v1.2" inside "main"
	 * becomes "main.v1_2", and a null name becomes an empty segment.
	 */
	private String makeName(E2ETestSuite testSuite)
	{
		E2ETestSuite e2eTestSuite = testSuite;
		String name = getName(e2eTestSuite);

		while ((e2eTestSuite = (E2ETestSuite) e2eTestSuite.getParent()) != null)
		{
			name = getName(e2eTestSuite) + "." + name;
		}

		return name;
	}

	private String getName(E2ETestSuite e2eTestSuite)
	{
		String name = e2eTestSuite.getName();

		if (name == null)
		{
			return "";
		}

		return name.replace(".", "_");

	}

	private void appendTestcases(List<Testable> testcases, Element testSuiteElement)
	{
		for (Testable testable : testcases)
		{
			if (testable instanceof E2ETestcase)
			{
				E2ETestcase testcase = (E2ETestcase) testable;

				Element testcaseElement = testSuiteElement.getOwnerDocument().createElement("testcase");
				testcaseElement.setAttribute("name", testable.getName());
				// This provisional count of error elements is overwritten after the loop.
				testcaseElement.setAttribute("errors", String.valueOf(testcase.getErrors().size()));
				testcaseElement.setAttribute("time", String.valueOf(testcase.getDuration()));

				// Counts emitted error elements: an error without details counts once, and each
				// detail counts separately; two errors, one with three details and one with none,
				// give 4.
				int numberOfErrors = 0;
				for (ErrorElement error : testcase.getErrors())
				{
					List<ErrorDetail> details = error.getErrorDetails();
					if (details.isEmpty())
					{
						numberOfErrors++;

						Element errorElement = testSuiteElement.getOwnerDocument().createElement("error");
						errorElement.setAttribute("message", error.getMessage());
						testcaseElement.appendChild(errorElement);
					}
					else
					{
						for (ErrorDetail detail : details)
						{
							numberOfErrors++;

							Element errorElement = testSuiteElement.getOwnerDocument().createElement("error");
							errorElement.setAttribute("message", detail.toString());
							testcaseElement.appendChild(errorElement);
						}
					}

				}

				testSuiteElement.appendChild(testcaseElement);
				testcaseElement.setAttribute("errors", String.valueOf(numberOfErrors));
			}
			else if (testable instanceof E2ETestSuite)
			{
				// The nested suite is appended to the document root rather than inside its parent,
				// which keeps the report flat while makeName preserves the hierarchy in the name.
				appendTestSuite((E2ETestSuite) testable,
						testSuiteElement.getOwnerDocument().getDocumentElement());
			}
		}
	}

}
