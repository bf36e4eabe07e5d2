/*
 * Builds a runnable tree from a suite template: each nested template becomes a child suite, and
 * each test template becomes an E2ETestcase whose test is created from its type. A test is filled
 * in a fixed order: the regressiontest folders, the suite's option values for its type, its own
 * sources, its name, then its compares. Each later step overrides the earlier ones.
 */
package ch.e2e.test;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The runnable suite built from a template: nested suites and testcases.
 */
public class E2ETestSuite implements Testable
{
	private final String name;

	private final E2ETestSuite parent;

	private final List<Testable> testcases = new ArrayList<>();

	public E2ETestSuite(E2ETestSuiteTemplate template, E2ETestSuite parent, boolean editable) throws Exception
	{
		this.name = template.getName();
		this.parent = parent;
		for (Testable child : template.getTestcases())
		{
			if (child instanceof E2ETestSuiteTemplate)
			{
				// Children keep the template's order, so the run order follows the suite file.
				testcases.add(new E2ETestSuite((E2ETestSuiteTemplate) child, this, editable));
			}
			else
			{
				// Any child that is not a suite template is treated as a TestTemplate.
				testcases.add(createTestcase(template, ((E2ETestSuiteTemplate.TestTemplate) child).getElement()));
			}
		}
	}

	/**
	 * Builds the test of a &lt;test&gt; element: folders, the values of the suite, its own sources
	 * and name, then its compares.
	 */
	@SuppressWarnings("unchecked")
	private E2ETestcase createTestcase(E2ETestSuiteTemplate template, Element element) throws Exception
	{
		TestType type = TypeFactory.getInstance().getType(element.getAttribute("type"));
		E2ETest test = (E2ETest) type.newInstance();
		E2ETestcase testcase = new E2ETestcase(test);
		// All three folders lie under regressiontest in the project folder: source, output and
		// reference.
		File regressionTest = new File(E2EBuilderProject.getProjectFolderName(), "regressiontest");
		test.setSourceFolder(new File(regressionTest, "source"));
		test.setTestFolder(new File(regressionTest, "output"));
		test.setReferenceFolder(new File(regressionTest, "reference"));
		OptionContainer container = template.getOptions().get(type);
		for (Map.Entry<String, Option> entry : container.getOptions().entrySet())
		{
			// Only options that have a value in the suite are copied; the others keep the test's
			// own default.
			Object value = entry.getValue().getUnresolvedValue();
			if (value != null)
			{
				Option option = test.getOption(entry.getKey());
				if (option == null)
				{
					// A suite key that the test type lacks becomes a new file option, as in
					// readSources, placed after the existing options.
					option = new FileOption(entry.getKey(), entry.getKey(), test.getOptions().size());
					test.addOption(entry.getKey(), option);
				}
				option.setValueWithoutNotification(value);
				option.setInherited(true);
			}
		}
		// Runs after the suite values so the test's own sources replace them; getElementsByTagName
		// also finds source elements nested deeper, such as inside compare children.
		test.readSources(element.getElementsByTagName("source"), false);
		if (element.hasAttribute("name"))
		{
			test.setOption(E2ETest.KEY_OPTION_TEST_NAME, element.getAttribute("name"));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Only direct children are compares.
			if (child.getNodeName().equals("compare"))
			{
				Element compareElement = (Element) child;
				String compareTypeName = compareElement.hasAttribute("type") ? compareElement.getAttribute("type")
						: test.getRecommendedCompareType();
				TestType compareType = TypeFactory.getInstance().getType(compareTypeName);
				AbstractResultCompare compare = (AbstractResultCompare) compareType.newInstance();
				compare.setType(compareType);
				// Added before any options are read, so the owner is set and prepareCompareType's
				// defaults come first; the suite's options and then the compare's own element
				// override them.
				testcase.addResultCompare(compare);
				for (Element optionElement : template.getOptionElements(compareType))
				{
					compare.setGlobalTestOptions(optionElement);
				}
				compare.init(compareElement);
			}
		}
		return testcase;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public E2ETestSuite getParent()
	{
		return parent;
	}

	public List<Testable> getTestcases()
	{
		return testcases;
	}

	/**
	 * The testcases directly in this suite; nested suites count for themselves.
	 */
	public int countTestCases()
	{
		// A suite with two tests and one nested suite holding three tests returns 2.
		int count = 0;
		for (Testable testable : testcases)
		{
			if (testable instanceof E2ETestcase)
			{
				count++;
			}
		}
		return count;
	}
}
