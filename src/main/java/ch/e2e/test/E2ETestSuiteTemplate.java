package ch.e2e.test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A &lt;testsuite&gt; of the suite file as read: its nested suites and tests, and for each test
 * type that it uses the options that its &lt;options type&gt; elements (the parent's first) set
 * for every test of that type.
 */
public class E2ETestSuiteTemplate implements Testable
{
	private final String name;

	private final List<Testable> testcases = new ArrayList<>();

	private final List<Element> optionElements = new ArrayList<>();

	private final Map<TestType, OptionContainer> options = new LinkedHashMap<>();

	public E2ETestSuiteTemplate(Element element, E2ETestSuiteTemplate parent) throws Exception
	{
		this.name = element.getAttribute("name");
		if (parent != null)
		{
			optionElements.addAll(parent.optionElements);
		}
		List<String> types = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				Element childElement = (Element) child;
				switch (child.getNodeName())
				{
				case "options":
					optionElements.add(childElement);
					types.add(childElement.getAttribute("type"));
					break;
				case "testsuite":
					testcases.add(new E2ETestSuiteTemplate(childElement, this));
					break;
				case "test":
					testcases.add(new TestTemplate(childElement));
					types.add(childElement.getAttribute("type"));
					break;
				}
			}
		}
		if (parent != null)
		{
			for (TestType type : parent.options.keySet())
			{
				types.add(type.getName());
			}
		}
		for (String typeName : types)
		{
			TestType type = TypeFactory.getInstance().getType(typeName);
			Object prototype = options.containsKey(type) ? null : type.newInstance();
			if (prototype instanceof E2ETest)
			{
				E2ETest test = (E2ETest) prototype;
				for (Element optionElement : getOptionElements(type))
				{
					test.readSources(optionElement.getElementsByTagName("source"), true);
				}
				options.put(type, new OptionContainer(test.getOptions()));
			}
		}
	}

	@Override
	public String getName()
	{
		return name;
	}

	public List<Testable> getTestcases()
	{
		return testcases;
	}

	public Map<TestType, OptionContainer> getOptions()
	{
		return options;
	}

	/**
	 * The &lt;options&gt; elements of this suite and its parents for the type, the outermost
	 * first.
	 */
	public List<Element> getOptionElements(TestType type)
	{
		List<Element> result = new ArrayList<>();
		for (Element optionElement : optionElements)
		{
			if (optionElement.getAttribute("type").equalsIgnoreCase(type.getName()))
			{
				result.add(optionElement);
			}
		}
		return result;
	}

	/**
	 * A &lt;test&gt; element of the suite, which E2ETestSuite turns into an E2ETestcase.
	 */
	public static class TestTemplate implements Testable
	{
		private final Element element;

		TestTemplate(Element element)
		{
			this.element = element;
		}

		public Element getElement()
		{
			return element;
		}

		@Override
		public String getName()
		{
			return element.getAttribute("name");
		}
	}
}
