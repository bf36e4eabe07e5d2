/*
 * Compares a test's XML output with its reference. doTest resolves both files from the run
 * properties, can transform both through a stylesheet into the test file's folder, then walks the
 * two DOM trees in parallel and collects one path-tagged text per difference. The compare type
 * decides whether an empty list passes ("equal") or a non-empty one does ("notequal"). Parse flags
 * and ignore lists are collected by readAdvancedOptions from both init and setGlobalTestOptions
 * and written back by advancedOptionsToXml. The remaining methods keep reference files in step:
 * moving them, replacing them with the test file, or deleting them.
 */
package ch.e2e.test;

import ch.e2e.dom.DomUtilities;
import ch.e2e.io.FileUtilities;
import ch.e2e.test.options.BooleanOption;
import ch.e2e.test.options.CompareFileOption;
import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Compares the XML file of a test with its reference as documents: elements, attributes and text,
 * leaving out the ignored elements and attributes. "equal" passes when they do not differ,
 * "notequal" when they do.
 */
public class XMLCompare extends AbstractResultCompare
{
	public static final String KEY_OPTION_TEST_FILE = "xml.compare.test.file";

	public static final String KEY_OPTION_REFERENCE_FILE = "xml.compare.reference.file";

	public static final String KEY_OPTION_COMPARE_TYPE = "xml.compare.type";

	public static final String KEY_OPTION_PREPROCESSOR = "xml.compare.preprocessor";

	/**
	 * Matched against the local name, or the node name without namespace awareness, of child
	 * elements. Entries are added on every read and duplicates are kept.
	 */
	private final List<String> ignoredElements = new ArrayList<>();

	private final List<String> ignoredAttributes = new ArrayList<>();

	/**
	 * The three parse flags are set only through |= in readAdvancedOptions, so once true they stay
	 * true for this instance.
	 */
	private boolean namespaceAware;

	private boolean validate;

	private boolean schemaValidation;

	@Override
	public void doTest(E2ETest test) throws Exception
	{
		Map<String, String> properties = test.getRunProperties();
		File testFile = getFile(KEY_OPTION_TEST_FILE, properties);
		File referenceFile = getFile(KEY_OPTION_REFERENCE_FILE, properties);
		// Checked before any preprocessing or parsing; an unset option shows as "null" in the
		// message.
		E2ETest.assertTrue("Test file " + testFile + " does not exist.", testFile != null && testFile.exists());
		E2ETest.assertTrue("Reference file " + referenceFile + " does not exist.", referenceFile != null && referenceFile.exists());
		// Null when the option yields no value; its default is null.
		TestDocumentPreprocessor preprocessor = (TestDocumentPreprocessor) getOptionValue(KEY_OPTION_PREPROCESSOR, properties);
		if (preprocessor != null && preprocessor.isEnabled())
		{
			// The transformed copies go next to the test file, e.g. out/a.xml and ref/a.xml give
			// out/a.xml.test and out/a.xml.reference.
			preprocessor.setLogFolder(testFile.getAbsoluteFile().getParentFile());
			testFile = preprocessor.preprocess(testFile, testFile.getName() + ".test");
			// The reference name is taken from the original reference file, so the two outputs
			// never share a name.
			referenceFile = preprocessor.preprocess(referenceFile, referenceFile.getName() + ".reference");
		}
		List<String> differences = compare(testFile, referenceFile, namespaceAware, validate, schemaValidation, ignoredElements, ignoredAttributes);
		if (isEqualCompare())
		{
			// All differences joined with "; " become the failure message.
			E2ETest.assertTrue(testFile + " differs from " + referenceFile + ": " + String.join("; ", differences), differences.isEmpty());
		}
		else
		{
			// A "notequal" compare passes only when at least one difference was found.
			E2ETest.assertFalse(testFile + " equals " + referenceFile + ".", differences.isEmpty());
		}
	}

	/**
	 * The differences of two XML documents, each naming its place; empty when they are equal.
	 */
	public static List<String> compare(File testFile, File referenceFile, boolean namespaceAware, boolean validate,
			boolean schemaValidation, Collection<String> ignoredElements, Collection<String> ignoredAttributes)
			throws IOException, ParserConfigurationException, SAXException
	{
		// Both files use the same parse settings; a parse error escapes as an exception, not as a
		// difference.
		Document test = DomUtilities.parse(testFile, namespaceAware, validate, schemaValidation);
		Document reference = DomUtilities.parse(referenceFile, namespaceAware, validate, schemaValidation);
		List<String> differences = new ArrayList<>();
		// The root path starts from the reference root's name, e.g. "/order".
		compare(reference.getDocumentElement(), test.getDocumentElement(), "/" + name(reference.getDocumentElement()),
				ignoredElements, ignoredAttributes, differences);
		return differences;
	}

	private static void compare(Element reference, Element test, String path, Collection<String> ignoredElements,
			Collection<String> ignoredAttributes, List<String> differences)
	{
		// String.valueOf turns a missing namespace into "null", so two elements without a
		// namespace match. On a name or namespace mismatch one difference is added and that
		// subtree's attributes, text and children are skipped.
		if (!name(reference).equals(name(test)) || !String.valueOf(reference.getNamespaceURI()).equals(String.valueOf(test.getNamespaceURI())))
		{
			differences.add(path + ": element " + name(test) + " instead of " + name(reference));
			return;
		}
		// Reference attributes are checked for presence and value; the second loop reports only
		// test attributes absent from the reference, so a changed value is reported once.
		for (Attr attribute : attributes(reference, ignoredAttributes))
		{
			Attr other = attribute(test, attribute);
			if (other == null)
			{
				differences.add(path + "/@" + attribute.getName() + ": missing");
			}
			else if (!other.getValue().equals(attribute.getValue()))
			{
				differences.add(path + "/@" + attribute.getName() + ": '" + other.getValue() + "' instead of '" + attribute.getValue() + "'");
			}
		}
		for (Attr attribute : attributes(test, ignoredAttributes))
		{
			if (attribute(reference, attribute) == null)
			{
				differences.add(path + "/@" + attribute.getName() + ": additional");
			}
		}
		// Only the element's own text and CDATA children are joined and trimmed, so <a> x<b/>y
		// </a> gives "xy".
		String referenceText = text(reference);
		String testText = text(test);
		if (!referenceText.equals(testText))
		{
			differences.add(path + "/text(): '" + testText + "' instead of '" + referenceText + "'");
		}
		List<Element> referenceChildren = children(reference, ignoredElements);
		List<Element> testChildren = children(test, ignoredElements);
		// Children are paired by position after ignored ones are dropped. With three reference
		// children and two test children, index 2 reports one missing element; an inserted element
		// shifts every later pair.
		for (int i = 0; i < Math.max(referenceChildren.size(), testChildren.size()); i++)
		{
			if (i >= testChildren.size())
			{
				differences.add(path + ": missing element " + name(referenceChildren.get(i)));
			}
			else if (i >= referenceChildren.size())
			{
				differences.add(path + ": additional element " + name(testChildren.get(i)));
			}
			else
			{
				// Child paths use the reference name and a 1-based index, e.g. /order/item[2].
				compare(referenceChildren.get(i), testChildren.get(i), path + "/" + name(referenceChildren.get(i)) + "[" + (i + 1) + "]",
						ignoredElements, ignoredAttributes, differences);
			}
		}
	}

	private static List<Attr> attributes(Element element, Collection<String> ignoredAttributes)
	{
		List<Attr> result = new ArrayList<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr) attributes.item(i);
			// Namespace declarations are dropped by their qualified name starting with xmlns, so
			// they are not compared.
			if (!ignoredAttributes.contains(name(attribute)) && !attribute.getName().startsWith("xmlns"))
			{
				result.add(attribute);
			}
		}
		return result;
	}

	private static Attr attribute(Element element, Attr like)
	{
		// Without namespace awareness the local name is null and lookup goes by qualified name;
		// otherwise by namespace URI and local name, so differing prefixes still match.
		return like.getLocalName() == null ? element.getAttributeNode(like.getName())
				: element.getAttributeNodeNS(like.getNamespaceURI(), like.getLocalName());
	}

	private static String name(Node node)
	{
		// Under namespace-aware parsing this is the name without prefix; otherwise the full node
		// name, prefix included.
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static String text(Element element)
	{
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	private static List<Element> children(Element element, Collection<String> ignoredElements)
	{
		List<Element> children = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && !ignoredElements.contains(name(child)))
			{
				children.add((Element) child);
			}
		}
		return children;
	}

	private File getFile(String key, Map<String, String> properties)
	{
		CompareFile file = (CompareFile) getOptionValue(key, properties);
		return file == null ? null : file.getFile();
	}

	private boolean isEqualCompare()
	{
		// Read without run properties; an unset compare type counts as "equal".
		Boolean equal = (Boolean) getOptionValue(KEY_OPTION_COMPARE_TYPE, null);
		return equal == null || equal;
	}

	public boolean isNamespaceAware()
	{
		return namespaceAware;
	}

	public boolean isValidate()
	{
		return validate;
	}

	public boolean isSchemaValidation()
	{
		return schemaValidation;
	}

	public List<String> getIgnoredElements()
	{
		return ignoredElements;
	}

	public List<String> getIgnoredAttributes()
	{
		return ignoredAttributes;
	}

	/**
	 * Reads the name, the options, compareType="equal|notequal", the parse settings and the
	 * &lt;ignore element|attribute&gt; children.
	 */
	@Override
	public void init(Element options)
	{
		super.init(options);
		readAdvancedOptions(options);
	}

	@Override
	public void setGlobalTestOptions(Element options)
	{
		super.setGlobalTestOptions(options);
		readAdvancedOptions(options);
	}

	@SuppressWarnings("unchecked")
	private void readAdvancedOptions(Element options)
	{
		if (options.hasAttribute("compareType"))
		{
			// Any value other than exactly "notequal" means an equal compare; listeners of the
			// option are not told.
			getOptions().get(KEY_OPTION_COMPARE_TYPE).setValueWithoutNotification(!"notequal".equals(options.getAttribute("compareType")));
		}
		// Because of |=, a missing or false attribute in a later call does not clear a flag an
		// earlier call set.
		namespaceAware |= Boolean.parseBoolean(options.getAttribute("namespaceAware"));
		validate |= Boolean.parseBoolean(options.getAttribute("validate"));
		schemaValidation |= Boolean.parseBoolean(options.getAttribute("schemaValidation"));
		// Only direct children named ignore are read; one ignore element may carry both element
		// and attribute.
		for (Node child = options.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && child.getNodeName().equals("ignore"))
			{
				Element ignore = (Element) child;
				if (ignore.hasAttribute("element"))
				{
					ignoredElements.add(ignore.getAttribute("element"));
				}
				if (ignore.hasAttribute("attribute"))
				{
					ignoredAttributes.add(ignore.getAttribute("attribute"));
				}
			}
		}
	}

	/**
	 * Writes the parse settings that are set and the ignore lists.
	 */
	public void advancedOptionsToXml(Element element)
	{
		// Only true flags are written, matching the reader, which treats a missing attribute as
		// false.
		if (namespaceAware)
		{
			element.setAttribute("namespaceAware", "true");
		}
		if (validate)
		{
			element.setAttribute("validate", "true");
		}
		if (schemaValidation)
		{
			element.setAttribute("schemaValidation", "true");
		}
		for (String ignored : ignoredElements)
		{
			((Element) element.appendChild(element.getOwnerDocument().createElement("ignore"))).setAttribute("element", ignored);
		}
		for (String ignored : ignoredAttributes)
		{
			((Element) element.appendChild(element.getOwnerDocument().createElement("ignore"))).setAttribute("attribute", ignored);
		}
	}

	/**
	 * Appends a &lt;compare&gt; element as the suite file holds it.
	 */
	@Override
	public void toXml(Element parent)
	{
		Element compare = optionsToXml(parent.getOwnerDocument(), "compare");
		// "XmlCompare" is the type name written when no registry type is attached.
		compare.setAttribute("type", getType() == null ? "XmlCompare" : getType().getName());
		parent.appendChild(compare);
	}

	@Override
	public Element optionsToXml(boolean includeType, Document ownerDocument)
	{
		Element options = optionsToXml(ownerDocument, "options");
		if (includeType)
		{
			// With includeType set, getType() must not be null here.
			options.setAttribute("type", getType().getName());
		}
		return options;
	}

	private Element optionsToXml(Document document, String name)
	{
		Element element = document.createElement(name);
		if (getName() != null && getName().length() > 0)
		{
			element.setAttribute("name", getName());
		}
		// Written from the resolved compare type, as an attribute rather than an option element.
		element.setAttribute("compareType", isEqualCompare() ? "equal" : "notequal");
		// Options without a set value add nothing to the element.
		for (String key : new String[] { KEY_OPTION_TEST_FILE, KEY_OPTION_REFERENCE_FILE, KEY_OPTION_PREPROCESSOR })
		{
			getOptions().get(key).toXml(element);
		}
		advancedOptionsToXml(element);
		return element;
	}

	/**
	 * The reference and the test document as text; a missing file gives an empty text.
	 */
	@Override
	public TestResult getTestResult(boolean includeHiddenData, Map<String, String> properties)
	{
		// Reference first, as TestResult takes it.
		return new TestResult(read(getFile(KEY_OPTION_REFERENCE_FILE, properties)), read(getFile(KEY_OPTION_TEST_FILE, properties)));
	}

	private static String read(File file)
	{
		try
		{
			// A read error gives an empty text, so an unreadable file looks like a missing one.
			return file == null ? "" : Files.readString(file.toPath());
		}
		catch (IOException e)
		{
			return "";
		}
	}

	/**
	 * Moves the reference file from the old reference folder to the same place below the new one.
	 */
	@SuppressWarnings("unchecked")
	public void moveReferenceData(File oldReferenceFolder, File newReferenceFolder, Map<String, String> runProperties)
	{
		File referenceFile = getFile(KEY_OPTION_REFERENCE_FILE, runProperties);
		if (referenceFile != null && referenceFile.exists())
		{
			// The relative path is kept, e.g. old folder ref, file ref/a/x.xml and new folder new
			// give new/a/x.xml.
			File newReferenceFile = new File(newReferenceFolder, FileUtilities.getRelativePath(referenceFile, oldReferenceFolder));
			newReferenceFile.getParentFile().mkdirs();
			referenceFile.renameTo(newReferenceFile);
			Option option = getOptions().get(KEY_OPTION_REFERENCE_FILE);
			// Only an explicitly set value is repointed; when the file came from the default, the
			// option is left alone.
			if (option.getUnresolvedValue() != null)
			{
				option.setValueWithoutNotification(new CompareFile(newReferenceFile));
			}
			// Removes the old parent folders that the move left empty, stopping at the first one
			// that cannot be deleted.
			Utilities.deleteEmptyParents(referenceFile);
		}
	}

	/**
	 * Makes the test file the new reference.
	 */
	public void test2Reference(Map<String, String> properties) throws IOException
	{
		File referenceFile = getFile(KEY_OPTION_REFERENCE_FILE, properties);
		// The reference folders are made first so the copy has a target.
		referenceFile.getAbsoluteFile().getParentFile().mkdirs();
		FileUtilities.copyFile(getFile(KEY_OPTION_TEST_FILE, properties), referenceFile);
	}

	public void removeReferenceData(Map<String, String> properties)
	{
		File referenceFile = getFile(KEY_OPTION_REFERENCE_FILE, properties);
		if (referenceFile != null)
		{
			referenceFile.delete();
			// Folders that become empty are deleted upward, stopping at the first one that cannot
			// be deleted.
			Utilities.deleteEmptyParents(referenceFile);
		}
	}

	@Override
	protected Object createFileValue(Element fileElement)
	{
		// Wraps the plain File so the value has the CompareFile type of CompareFileOption.
		return new CompareFile((File) super.createFileValue(fileElement));
	}

	@Override
	protected void createOptions()
	{
		// The last argument orders the options: test file, reference file, compare type,
		// preprocessor.
		addOption(KEY_OPTION_TEST_FILE, new CompareFileOption("Test file", KEY_OPTION_TEST_FILE, 1));
		addOption(KEY_OPTION_REFERENCE_FILE, new CompareFileOption("Reference file", KEY_OPTION_REFERENCE_FILE, 2));
		// Required, and true by default, which means an equal compare.
		addOption(KEY_OPTION_COMPARE_TYPE, new BooleanOption("Equal", "Not equal", KEY_OPTION_COMPARE_TYPE, true, true, 3));
		// The text form is the stylesheet path; when that path is empty, the parsed preprocessor
		// is not enabled and doTest skips it.
		addOption(KEY_OPTION_PREPROCESSOR, new Option<TestDocumentPreprocessor>("Preprocessor", KEY_OPTION_PREPROCESSOR, null, 4)
		{
			@Override
			protected TestDocumentPreprocessor parse(String text)
			{
				return new TestDocumentPreprocessor(new File(text));
			}

			@Override
			public String toText(TestDocumentPreprocessor value)
			{
				return value.getStylesheet().getPath();
			}
		});
	}
}
