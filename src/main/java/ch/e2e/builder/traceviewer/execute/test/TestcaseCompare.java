/*
 * Checks a recorded test trace folder against a reference folder and keeps that reference folder
 * up to date. doTest first records which expected files are missing in either folder in a
 * TestcaseDifference. It then compares request.log and response.log with LogfileCompare. Finally
 * it asserts that the difference is identical or not, depending on the "xml.compare.type" option.
 * The test folder comes either from a single testcase element captured in init, resolved to a
 * synchronous testcase's trace folder, or from the "xml.compare.test.file" option. Other methods
 * copy the test trace in as reference, move or delete reference files, and write the options back
 * to XML.
 */
package ch.e2e.builder.traceviewer.execute.test;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.io.WrongIDFileVersionException;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.SynchronousTestcaseTemplate;
import ch.e2e.builder.trace.testcase.Testcase;
import ch.e2e.builder.traceviewer.testcase.SynchronousTestcase;
import ch.e2e.io.FileUtilities;
import ch.e2e.test.E2ETest;
import ch.e2e.test.PropertiesHelper;
import ch.e2e.test.TestDocumentPreprocessor;
import ch.e2e.test.TestResult;
import ch.e2e.test.TypeFactory;
import ch.e2e.test.Utilities;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.BooleanOption;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;
import ch.e2e.test.options.OptionChangeEvent;
import ch.e2e.test.options.OptionChangeListener;
import ch.e2e.transformer.TransformerLoadException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import junit.framework.Assert;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TestcaseCompare extends XMLCompare {
	/**
	 * Key used to look up this step's type from TypeFactory.
	 */
	public final static String KEY = "TestcaseCompare";

	/**
	 * Set by init only when exactly one testcase element is found. While null, getTestFolder falls
	 * back to the "xml.compare.test.file" option.
	 */
	private Element testcaseElement;
	/**
	 * Collects the fileExtension values from ignore children. Each call to init or
	 * setGlobalTestOptions appends to this list, so repeated values stay in it.
	 */
	private ArrayList<String> ignoreFileExtensions = new ArrayList<String>();

	public TestcaseCompare() {
		setName("Compare request and response");
		try {
			// Any exception from the type lookup is swallowed, so construction still succeeds
			// without a type being set.
			setType(TypeFactory.getInstance().getType(KEY));
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Element options) {
		super.init(options);
		// getElementsByTagName searches all descendants, not only direct children. With zero or
		// several matches, testcaseElement keeps its previous value.
		NodeList testcases = options.getElementsByTagName("testcase");
		if (testcases != null && testcases.getLength() == 1)
			testcaseElement = (Element) testcases.item(0);
		
		// Unlike the testcase lookup, addIgnores scans only the direct children of the options
		// element.
		addIgnores(options);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGlobalTestOptions(Element options) {
		super.setGlobalTestOptions(options);
		addIgnores(options);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doTest(E2ETest test) throws IOException, ParserConfigurationException, SAXException, TransformerException, TransformerLoadException {
		// getTestFolder may read the testcase element and fail on its assertions before the null
		// checks below are reached.
		File testFolder = getTestFolder(test.getRunProperties());
		File referenceFolder = (File) getOptionValue("xml.compare.reference.file", test.getRunProperties());

		E2ETest.assertFalse("Could not find the testfolder definition.", testFolder == null);
		E2ETest.assertFalse("Could not find the referencefolder definition.", referenceFolder == null);
		
		TestcaseDifference diff = new TestcaseDifference(testFolder, referenceFolder);
		// Missing entries are recorded first. compareLogfiles then asserts that the test logs
		// exist, so a missing log fails the test at once instead of only showing up in the
		// difference text.
		compareFiles(referenceFolder, testFolder, diff);

		compareLogfiles(referenceFolder, testFolder, diff, test.getRunProperties());
		
		// A null value falls back to the option default. True expects identical folders, false
		// expects a difference. For example, with false and a missing system.info, diff is not
		// identical and assertFalse passes.
		Boolean equal = ((BooleanOption) getOptions().get("xml.compare.type")).getValue() == null ?
				((BooleanOption) getOptions().get("xml.compare.type")).getDefaultValue() :
				((BooleanOption) getOptions().get("xml.compare.type")).getValue();
		if (equal) {
			E2ETest.assertTrue(diff.toString(), diff.isIdentical());
		} else {
			// The difference text is the failure message in both branches.
			E2ETest.assertFalse(diff.toString(), diff.isIdentical());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TestResult getTestResult(boolean includeHiddenData, Map<String, String> properties) {
		StringBuilder referenceData = new StringBuilder();
		StringBuilder testData = new StringBuilder();
		
		File testFolder = getTestFolder(properties);
		
		File requestReference;
		File responseReference;
		
		File requestTest;
		File responseTest;
		
		TestDocumentPreprocessor preprocessor = (TestDocumentPreprocessor) getOptionValue("xml.compare.preprocessor", properties);
		
		// The log folder must be set before the preprocessed files are requested by name, because
		// the preprocessor looks them up in that folder.
		if (preprocessor != null && preprocessor.isEnabled()) {
			preprocessor.setLogFolder(testFolder);
			requestReference = preprocessor.getPreprocessedFile("request.log.reference");
			responseReference = preprocessor.getPreprocessedFile("response.log.reference");
			requestTest = preprocessor.getPreprocessedFile("request.log.test");
			responseTest = preprocessor.getPreprocessedFile("response.log.test");
		} else {
			// Without a preprocessor, the raw option value is used, not getOptionValue with the
			// run properties as in doTest.
			File referenceFolder = ((FileOption) getOptions().get("xml.compare.reference.file")).getValue();
			requestReference = new File(referenceFolder, "request.log");
			responseReference = new File(referenceFolder, "response.log");
			requestTest = new File(testFolder, "request.log");
			responseTest = new File(testFolder, "response.log");
		}

		TestResult requestResult = new TestResult("request.log:\n", "request.log:\n");
		// The files passed here are already preprocessed or raw, so no preprocessor is given. Note
		// the argument order: ignored elements first, then ignored attributes.
		new LogfileCompare(requestTest,
				requestReference, null).appendResultDocuments(requestResult, includeHiddenData, getIgnoredElements(), getIgnoredAttributes());
		// Blank lines separate the request section from the response section in each combined
		// text.
		referenceData.append(requestResult.getReferenceData()).append("\n\n");
		testData.append(requestResult.getTestData()).append("\n\n");
		
		TestResult responseResult = new TestResult("response.log:\n", "response.log:\n");
		new LogfileCompare(responseTest,
				responseReference, null).appendResultDocuments(responseResult, includeHiddenData, getIgnoredElements(), getIgnoredAttributes());
		referenceData.append(responseResult.getReferenceData()).append("\n\n");
		testData.append(responseResult.getTestData()).append("\n\n");
		
		return new TestResult(referenceData.toString(), testData.toString());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void moveReferenceData(File oldReferenceFolder, File newReferenceFolder, Map<String, String> runProperties) {
		// The parameters are root folders, and the option value lies somewhere beneath the old
		// root. Its relative path is reapplied under the new root. Example: old root /a, option
		// /a/x/ref, new root /b gives /b/x/ref.
		File oldReferenceFolderValue = (File) getOptionValue("xml.compare.reference.file", runProperties);
		if (oldReferenceFolderValue != null) {
			File[] referenceFiles = FileUtilities.getAllFiles(oldReferenceFolderValue, false);
			moveReferenceData(oldReferenceFolder, newReferenceFolder, referenceFiles);
			
			String path = FileUtilities.getRelativePath(oldReferenceFolderValue, oldReferenceFolder);
			File newReferenceFolderValue = new File(newReferenceFolder, path);
			// Setting the value without notification keeps the listener added in createOptions
			// from moving the files a second time.
			getOptions().get("xml.compare.reference.file").setValueWithoutNotification(newReferenceFolderValue);
			
			// Once the files are gone, parent folders left empty are removed.
			Utilities.deleteEmptyParents(oldReferenceFolderValue);
		}
	}
	
	/**
	 * Moves all files in referenceFiles into the new reference folder. 
	 * 
	 * @param oldReferenceFolder
	 * @param newReferenceFolder
	 * @param referenceFiles
	 */
	private void moveReferenceData(File oldReferenceFolder, File newReferenceFolder, File[] referenceFiles) {
		// Each file keeps its path relative to the old folder. An existing target is deleted so
		// the move overwrites it; otherwise the target's parent folders are created. A failed
		// rename is only printed, and the loop goes on with the next file.
		for (File file : referenceFiles) {
			String path = FileUtilities.getRelativePath(file, oldReferenceFolder);
			File newReferenceFile = new File(newReferenceFolder, path);
			if (newReferenceFile.exists()) {
				newReferenceFile.delete();
			} else {
				newReferenceFile.getParentFile().mkdirs();
			}
			if (!file.renameTo(newReferenceFile)) {
				System.out.println("Could not move " + file + " to " + newReferenceFile);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void test2Reference(Map<String, String> properties) throws IOException {
		// The folder's contents are cleared when it exists, or the folder is created, so no old
		// reference files remain next to the new ones.
		File referenceFolder = ((FileOption) getOptions().get("xml.compare.reference.file")).getValue();
		if (referenceFolder.exists()) {
			FileUtilities.deleteAllFiles(referenceFolder);
		} else {
			referenceFolder.mkdirs();
		}
		File traceFolder = getTestFolder(properties);
		File[] newReferenceFiles = FileUtilities.getAllFiles(traceFolder, false);
		for (File file : newReferenceFiles) {
			// Each file is rebuilt from its bare name under traceFolder and copied under that same
			// name, so the reference receives a flat copy.
			FileUtilities.copyFile(new File(traceFolder, file.getName()),
					new File(referenceFolder, file.getName()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void toXml(Element parent) {
		// The same options serialization as optionsToXml, but the element is named testcaseCompare
		// and carries no type attribute.
		Element result = optionsToXml(parent.getOwnerDocument(), "testcaseCompare");

		parent.appendChild(result);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element optionsToXml(boolean includeType, Document ownerDocument) {
		Element result = optionsToXml(ownerDocument, "options");
		if (includeType) {
			// The type attribute is added only on request. It relies on the type set in the
			// constructor.
			result.setAttribute("type", getType().getName());
		}
		
		return result;
	}

	/**
	 * Creates an <tt>options</tt> or <tt>testcaseCompare</tt> element.
	 * 
	 * @param parent the parent document.
	 * @param name the name of the new node.
	 * @return the node.
	 */
	private Element optionsToXml(Document parent, String name) {
		Element result = parent.createElement(name);
		// The name attribute is omitted when the name is null or empty.
		if (getName() != null && getName().length() > 0)
			result.setAttribute("name", getName());

		BooleanOption compareType = (BooleanOption) getOptions().get("xml.compare.type");
		Boolean value = compareType.getValue() == null ?
				compareType.getDefaultValue() :
				compareType.getValue();
		// The boolean is written as "equal" or "notequal", resolved from value or default the same
		// way doTest does.
		if (value) {
			result.setAttribute("compareType", "equal");
		} else {
			result.setAttribute("compareType", "notequal");
		}
		// The reference and test folder options are written before the advanced options, in that
		// fixed order.
		getOptions().get("xml.compare.reference.file").toXml(result);
		getOptions().get("xml.compare.test.file").toXml(result);
		
		advancedOptionsToXml(result);

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// A null name is shown as an empty suffix.
		return "<TestcaseCompare>" + (getName() == null ? "" : getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeReferenceData(Map<String, String> properties) {
		File referenceFolder = (File) getOptionValue("xml.compare.reference.file", properties);
		if (referenceFolder != null && referenceFolder.exists()) {
			// Deletion happens only for an existing folder. Empty parents are trimmed afterwards
			// either way.
			FileUtilities.silentDeleteDirectory(referenceFolder);
		}
		
		Utilities.deleteEmptyParents(referenceFolder);
	}

	/**
	 * Creates a file reference from the given element.
	 * 
	 * @param fileElement an element.
	 * @return the value object.
	 */
	@Override
	protected Object createFileValue(Element fileElement) {
		// A file attribute takes precedence over a dir attribute. With neither attribute present,
		// the value is null.
		File file = null;
		if (fileElement.hasAttribute("file")) {
			file = new File(fileElement.getAttribute("file"));
		} else if (fileElement.hasAttribute("dir")) {
			file = new File(fileElement.getAttribute("dir"));
		}
		
		return file;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createOptions() {
		super.createOptions();
		
		//Replace file with dir options
		
		Option testOption = getOptions().get("xml.compare.test.file");
		// The inherited file option is swapped for a directory option. Reusing its index keeps the
		// option's position in the ordering.
		FileOption test = new FileOption("Test folder", "xml.compare.test.file", testOption.getIndex());
		test.setDirectory(true);
		getOptions().put("xml.compare.test.file", test);
		
		Option referenceOption = getOptions().get("xml.compare.reference.file");
		FileOption reference = new FileOption("Reference folder", "xml.compare.reference.file", referenceOption.getIndex());
		reference.setDirectory(true);
		// Changing the reference folder moves every file from the old folder into the new one.
		// Here the folder values themselves are the roots, so relative paths are taken against the
		// old folder.
		reference.addOptionChangeListener(new OptionChangeListener<File>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void optionChanged(OptionChangeEvent<File> event) {
				File oldReferenceFolder = event.getOldValue();
				File newReferenceFolder = event.getNewValue();
				TestcaseCompare.this.moveReferenceData(oldReferenceFolder, newReferenceFolder, FileUtilities.getAllFiles(oldReferenceFolder, false));
				Utilities.deleteEmptyParents(oldReferenceFolder);
			}
		});

		getOptions().put("xml.compare.reference.file", reference);
	}

	/**
	 * Compares the request.log and the response.log
	 * 
	 * @param referenceDir
	 * @param testFolder
	 * @param diff
	 * @param runProperties 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws TransformerException 
	 * @throws TransformerLoadException 
	 */
	private void compareLogfiles(File referenceDir, File testFolder,
			TestcaseDifference diff, Map<String, String> runProperties)
			throws IOException, ParserConfigurationException, SAXException,
				TransformerException, TransformerLoadException {
		File testRequestLog = new File(testFolder, "request.log");
		Assert.assertTrue("The request log file " + testRequestLog.getAbsolutePath() + " does not exist.", testRequestLog.exists());

		File testResponseLog = new File(testFolder, "response.log");
		Assert.assertTrue("The response log file " + testResponseLog.getAbsolutePath() + " does not exist.", testResponseLog.exists());

		// Both test logs exist once the assertions above pass, because a failed assertion throws.
		if (testRequestLog.exists() && testResponseLog.exists()) {
			File requestControl = new File(referenceDir, "request.log");
			Assert.assertTrue("The request control file " + requestControl.getAbsolutePath() + " does not exist.", requestControl.exists());
			
			// One preprocessor, pointed at the test folder, serves both the request and the
			// response comparison.
			TestDocumentPreprocessor preprocessor = (TestDocumentPreprocessor) getOptionValue("xml.compare.preprocessor", runProperties);
			if (preprocessor != null)
				preprocessor.setLogFolder(testFolder);
			LogfileCompare requestCompare = new LogfileCompare(testRequestLog, requestControl, preprocessor);
			// Parser settings are copied from this step so both logs are parsed the same way as
			// other XML comparisons.
			requestCompare.setNamespaceAware(isNamespaceAware());
			requestCompare.setSchemaValidation(isSchemaValidation());
			requestCompare.setValidate(isValidate());
			// compare takes the ignored attributes before the ignored elements, the reverse of
			// appendResultDocuments.
			requestCompare.compare(diff, getIgnoredAttributes(), getIgnoredElements());
			
			File responseControl = new File(referenceDir, "response.log");
			Assert.assertTrue("The response control file " + responseControl.getAbsolutePath() + " does not exist.", responseControl.exists());
			
			LogfileCompare responseCompare = new LogfileCompare(testResponseLog, responseControl, preprocessor);
			responseCompare.setNamespaceAware(isNamespaceAware());
			responseCompare.setSchemaValidation(isSchemaValidation());
			responseCompare.setValidate(isValidate());
			responseCompare.compare(diff, getIgnoredAttributes(), getIgnoredElements());
		}
	}

	/**
	 * Records each missing request, response, log and system info entry of
	 * both folders in the difference.
	 * 
	 * @param referenceFolder
	 * @param testFolder
	 * @param diff
	 */
	private void compareFiles(File referenceFolder, File testFolder, TestcaseDifference diff) {
		// Five names are checked in each folder, ten checks in all. Each missing one is added to
		// the difference as an absolute path.
		File referenceRequest = new File(referenceFolder, "request");
		if (!referenceRequest.exists())
			diff.addMissingEntry(referenceRequest.getAbsolutePath());
		
		File referenceRequestLog = new File(referenceFolder, "request.log");
		if (!referenceRequestLog.exists())
			diff.addMissingEntry(referenceRequestLog.getAbsolutePath());
		
		File referenceResponse = new File(referenceFolder, "response");
		if (!referenceResponse.exists())
			diff.addMissingEntry(referenceResponse.getAbsolutePath());
			
		File referenceResponseLog = new File(referenceFolder, "response.log");
		if (!referenceResponseLog.exists())
			diff.addMissingEntry(referenceResponseLog.getAbsolutePath());
		
		File referenceSystemInfo = new File(referenceFolder, "system.info");
		if (!referenceSystemInfo.exists())
			diff.addMissingEntry(referenceSystemInfo.getAbsolutePath());
		
		File testRequest = new File(testFolder, "request");
		if (!testRequest.exists())
			diff.addMissingEntry(testRequest.getAbsolutePath());
		
		File testRequestLog = new File(testFolder, "request.log");
		if (!testRequestLog.exists())
			diff.addMissingEntry(testRequestLog.getAbsolutePath());
		
		File testResponse = new File(testFolder, "response");
		if (!testResponse.exists())
			diff.addMissingEntry(testResponse.getAbsolutePath());
			
		File testResponseLog = new File(testFolder, "response.log");
		if (!testResponseLog.exists())
			diff.addMissingEntry(testResponseLog.getAbsolutePath());
		
		File testSystemInfo = new File(testFolder, "system.info");
		if (!testSystemInfo.exists())
			diff.addMissingEntry(testSystemInfo.getAbsolutePath());
	}

	/**
	 * Creates a {@link AbstractSynchronousTestcase} from the element.
	 * 
	 * @param element
	 * @return the testcase.
	 */
	private AbstractSynchronousTestcase readTestcase(Element element) {
		//testcase: name="testcase1" operation="operation" home="home to the testcase"/>
		
		Assert.assertTrue("The attribute 'name' must be defined int the testcase element.", element.hasAttribute("name"));
		// Together with the name and home checks, all three attributes must be present or the test
		// fails.
		Assert.assertTrue("The attribute 'operation' must be defined int the testcase element.", element.hasAttribute("operation"));
		Assert.assertTrue("The attribute 'home' must be defined int the testcase element.", element.hasAttribute("home"));
		
		String home = element.getAttribute("home");
		File testcaseHome = new File(home);
		Assert.assertTrue("Testcase home '" + testcaseHome.getAbsolutePath() + "' does not exist.", testcaseHome.exists());
		
		String operation = element.getAttribute("operation");
		// The operation is resolved first as a folder named after it. If that folder is absent,
		// .synchronous.id maps the operation to an id used as the folder name. Example: no folder
		// "getQuote", map getQuote→"17" gives home/17.
		File operationHome = new File(testcaseHome, operation);
		if (!operationHome.exists()) {
			File idFile = new File(testcaseHome, ".synchronous.id");
			Assert.assertTrue("Testcase ID file '" + idFile.getAbsolutePath() + "' does not exists", idFile.exists());
			try {
				HashMap<String, String> ids = UniqueIdService.loadUniqueIds(idFile);
				String id = ids.get(operation);
				Assert.assertFalse("ID for operation '" + operation + "' does not exists", id == null);
				
				operationHome = new File(testcaseHome, id);
				Assert.assertTrue("Operation home '" + operationHome.getAbsolutePath() + "' does not exists", operationHome.exists());
			} catch (WrongIDFileVersionException e) {
				// An id file of the wrong version fails the test with its message.
				Assert.fail(e.getMessage());
			} 
		}
		
		File templateFile = new File(operationHome, "template.xml");
		// The operation folder must contain template.xml, which defines the synchronous testcase.
		Assert.assertTrue("Template file for operation '" + operation + "' does not exists", templateFile.exists());

		SynchronousTestcaseTemplate template = new SynchronousTestcaseTemplate(templateFile);
		
		AbstractSynchronousTestcase testcase = new SynchronousTestcase(element.getAttribute("name"), template, operationHome);
		
		// The output folder replaces the trace folder only if it exists. Otherwise the testcase
		// keeps the trace folder it was built with.
		if (element.hasAttribute("output")) {
			File outputFolder = new File(element.getAttribute("output"));
			if (outputFolder.exists()) {
				testcase.setTraceFolder(outputFolder);
			}
		}
		
		return testcase;
	}
	
	/**
	 * Scans the direct children named ignore, matched case-insensitively. Each fileExtension
	 * attribute found is read through PropertiesHelper with the owner's properties and appended to
	 * ignoreFileExtensions.
	 */
	private void addIgnores(Element options) {
		NodeList children = options.getChildNodes();
		
		int length = children.getLength();
			
		for (int i = 0; i < length; i++) {
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase("ignore")) {
				NamedNodeMap attributes = child.getAttributes();
				
				int attrLength = attributes.getLength();
				for (int j = 0; j < attrLength; j++) {
					// The cast to Attr holds because the items of getAttributes are attribute
					// nodes.
					Attr attribute = (Attr) attributes.item(j);
					if (attribute.getName().equalsIgnoreCase("fileExtension")) {
						ignoreFileExtensions.add(PropertiesHelper.getAttribute((Element) child, "fileExtension",
								getOwner().getProperties()));
					}
				}
			}
		}
	}

	/**
	 * Gets the test folder. If no testcase element exists the option
	 * "xml.compare.test.file" is used to get the link to the trace.
	 *
	 * @param properties the test run parameters
	 * @return the test folder.
	 */
	private File getTestFolder(Map<String, String> properties) {
		File testFolder;
		// With a testcase element, each call re-reads the id file and the template. doTest and
		// getTestResult therefore each rebuild the testcase.
		if (testcaseElement == null) {
			testFolder = (File) getOptionValue("xml.compare.test.file", properties); 
		} else {
			Testcase testcase = readTestcase(testcaseElement);
			Assert.assertFalse("Could not create the testcase.", testcase == null);
			
			// The trace folder is the output folder when one was set, otherwise whatever
			// SynchronousTestcase provides.
			testFolder = testcase.getTraceFolder();
		}
		
		return testFolder;
	}
}
