/*
 * Runs one HTTP-style service call as a test step. doTest reads the options that createOptions
 * registers and loads an optional request file, expanding variables in it through a VariableStore.
 * It also loads extra headers from a property file, then sends the call through
 * BridgeServiceCommandAction. It writes the response to a logfile, rewinds the stream, and
 * extracts an XPath value from the same response into the variable store. setTestFolder,
 * setReferenceFolder and prepareCompareType point each XML compare's test file at that logfile and
 * its reference file at the same relative path under the reference folder. readSources fills
 * options from XML source elements and accepts a few alias names.
 */
package ch.e2e.builder.compiler.net;

import ch.e2e.io.FileUtilities;
import ch.e2e.resource.Properties;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.CompareFileOption;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.IntegerOption;
import ch.e2e.test.options.Option;
import ch.e2e.test.options.StringOption;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceCommand extends E2ETest {

	/**
	 * Several of these keys also appear as ${...} placeholders in the logfile and compare-file
	 * path templates below, so renaming a key changes those paths as well.
	 */
	public static final String KEY_OPTION_HOST = "service.command.url.host";
	private static final String KEY_OPTION_LOGFILE = "service.command.logfile";
	private static final String KEY_OPTION_SERVICE = "service.command.service";
	private static final String KEY_OPTION_PROTOCOL = "service.command.url.protocol";
	private static final String KEY_OPTION_PORT = "service.command.url.port";
	private static final String KEY_OPTION_URL_PATH = "service.command.url.path";
	private static final String KEY_OPTION_METHOD = "service.command.method";
	private static final String KEY_OPTION_XPATH = "service.command.var.xpath";
	private static final String KEY_OPTION_VARIABLE_NAME = "service.command.var.name";
	private static final String KEY_OPTION_VARIABLE_STORE = "service.command.var.store";
	private static final String KEY_OPTION_REQUEST_FILE = "service.command.request.file";
	private static final String KEY_OPTION_HEADER_FILE = "service.command.header.file";
	
	public void doTest() throws Exception {
		// getValue can be null when the option holds no value, so the same defaults that
		// createOptions declares are applied here by hand.
		String protocol = ((StringOption) getOption(KEY_OPTION_PROTOCOL)).getValue();
		if (protocol == null)
			protocol = "http";
		StringOption hostOption = (StringOption) getOption(KEY_OPTION_HOST);
		String host = hostOption.getValue();
		
		IntegerOption portOption = (IntegerOption) getOption(KEY_OPTION_PORT);
		Integer port = portOption.getValue();
		
		StringOption urlPathOption = (StringOption) getOption(KEY_OPTION_URL_PATH);
		String urlPath = urlPathOption.getValue();
		
		FileOption requestOption = (FileOption) getOption(KEY_OPTION_REQUEST_FILE);
		File requestFile = requestOption.getValue();
		
		FileOption varStoreOption = (FileOption) getOption(KEY_OPTION_VARIABLE_STORE);
		// The variable store is used twice: to expand variables in the request text before
		// sending, and later to receive the value extracted from the response.
		VariableStore variableStore = new VariableStore(varStoreOption.getValue());
		
		String method = ((StringOption) getOption(KEY_OPTION_METHOD)).getValue();
		if (method == null)
			method = "POST";
		
		File additionalHeadersFile = ((FileOption) getOption(KEY_OPTION_HEADER_FILE)).getValue();
		
		// request stays null when no request file is set; in that case no header file name is
		// derived either.
		String request = null;
		if (requestFile != null) {
			StringWriter requestWriter = new StringWriter();
			FileUtilities.copy(new InputStreamReader(new FileInputStream(requestFile), StandardCharsets.UTF_8), requestWriter);
			request = variableStore.expandVariables(requestWriter.toString());
			
			// default header file: request file name with the extension replaced by ".httpheader"
			String requestFilename = requestFile.getName();
			// For example, "order.request.xml" has its last '.' at index 13, giving
			// "order.request.httpheader". A name without a dot (-1) or starting with its only dot
			// (0), such as ".xml", is kept whole, giving ".xml.httpheader".
			int lastPeriodPos = requestFilename.lastIndexOf('.');
			String headerFilename;
			if (lastPeriodPos <= 0) {
				headerFilename = requestFilename;
			} else {
				headerFilename = requestFilename.substring(0, lastPeriodPos);
			}
			// An explicitly configured header file takes precedence over the one derived from the
			// request file name.
			if (additionalHeadersFile == null) {
				additionalHeadersFile = new File(requestFile.getParent(), headerFilename + ".httpheader");
			}
		}

		Properties additionalHeaders;
		// A missing header file is not an error: the call goes out with an empty header set.
		if (additionalHeadersFile == null || !additionalHeadersFile.exists()) {
			additionalHeaders = new Properties();
		} else {
			additionalHeaders = new Properties(additionalHeadersFile);
		}
		
		
		BridgeServiceCommandAction action = new BridgeServiceCommandAction();
		
		// try-with-resources closes the raw response only after both the logfile copy and the
		// variable extraction have read it.
		try (InputStream rawResult = action.configureService(method, protocol, host, port, urlPath, request, additionalHeaders)) {
			BufferedInputStream result = new BufferedInputStream(rawResult);
			// the response is read twice: once for the logfile, once for variable extraction
			result.mark(1000000);
		
			FileOption logfileOption = (FileOption) getOption(KEY_OPTION_LOGFILE);
			// Without an explicit value, the default path that setTestFolder set under the test
			// folder is used.
			File logfile = logfileOption.getValue() == null ? logfileOption.getDefaultValue() : logfileOption.getValue();
			logfile.delete();
			// The logfile path contains a service subfolder, which may not exist yet, so the
			// parent folders are created before writing.
			logfile.getParentFile().mkdirs();
			// Only the FileOutputStream is closed here; result must stay open so that reset can
			// rewind it.
			copyWithoutClosingInput(result, new FileOutputStream(logfile));
		
			StringOption xPathOption = (StringOption) getOption(KEY_OPTION_XPATH);
			String xPathString = xPathOption.getValue();
		
			StringOption variableNameOption = (StringOption) getOption(KEY_OPTION_VARIABLE_NAME);
			String variableName = variableNameOption.getValue();
		
			// Rewinds to the start of the response so the XPath extraction sees the whole body,
			// not the already consumed end.
			result.reset();
			variableStore.extractVariableValue(xPathString, variableName, result);
		}
	}
	
	@Override
	public String getRecommendedCompareType() {
		return "XmlCompare";
	}

	@Override
	public void setSourceFolder(File testFolder) {
		// Calls the base setTestFolder directly, so the logfile and compare defaults derived in
		// this class's override are not touched by a source folder.
		super.setTestFolder(testFolder);
	}

	@Override
	public void setTestFolder(File testFolder) {
		super.setTestFolder(testFolder);
		FileOption logfile = (FileOption) getOptions().get(KEY_OPTION_LOGFILE);
		// Default, e.g.
		// <testFolder>/${service.command.service}/${service.command.url.host}.${key.option.test.name}.log,
		// with the placeholders carried in the dependency string.
		File defaultValue = new File(testFolder, "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_HOST + "}.${key.option.test.name}.log");
		logfile.setDependencyString(defaultValue.getAbsolutePath());
		logfile.setDefaultValue(defaultValue);
		
		// Compares exist only once a result is attached; before that, there is nothing to rewire.
		if (getResult() != null) {
			for (ResultCompare compare : getResult().getResultCompares()) {
				if (compare instanceof XMLCompare) {
					// Each XML compare reads its test side from whatever path the logfile option
					// resolves to.
					CompareFileOption testFile = (CompareFileOption) compare.getOptions().get("xml.compare.test.file");
					testFile.setDependencyString("${" + KEY_OPTION_LOGFILE + "}");
					testFile.setDefaultValue(new CompareFile(new File("${" + KEY_OPTION_LOGFILE + "}")));
				}
			}
		}
	}

	@Override
	public void setReferenceFolder(File referenceFolder) {
		super.setReferenceFolder(referenceFolder);
		
		if (getResult() != null) {
			for (ResultCompare compare : getResult().getResultCompares()) {
				if (compare instanceof XMLCompare) {
					CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
					// Same relative layout as the test logfile, so test and reference logs pair up
					// by service, host and test name.
					File defaultValue = new File(referenceFolder, "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_HOST + "}.${key.option.test.name}.log");
					referenceFile.setDependencyString(defaultValue.getAbsolutePath());
					referenceFile.setDefaultValue(new CompareFile(defaultValue));
				}
			}
		}
	}

	@Override
	public void readSources(NodeList sources, boolean inherited) {
		for(int i=0,length=sources.getLength(); i<length; i++) {
			Element source = (Element) sources.item(i);
			String name = source.getAttribute("name");
			String valueStr = source.getAttribute("value");
			
			Option option;
			switch(name) {
			case KEY_OPTION_PORT:
				option = initializePort(valueStr);
				break;
			case KEY_OPTION_SERVICE:
			case "instance":
				option = initializeStringOption(KEY_OPTION_SERVICE, valueStr);
				break;
			case KEY_OPTION_LOGFILE:
			case "logfile":
				option = initializeFileOption(KEY_OPTION_LOGFILE, valueStr);
				break;
			case KEY_OPTION_VARIABLE_STORE:
				option = initializeFileOption(KEY_OPTION_VARIABLE_STORE, valueStr);
				break;
			case KEY_OPTION_REQUEST_FILE:
				option = initializeFileOption(KEY_OPTION_REQUEST_FILE, valueStr);
				break;
			case KEY_OPTION_HEADER_FILE:
				option = initializeFileOption(KEY_OPTION_HEADER_FILE, valueStr);
				break;
			default:
				option = initializeStringOption(name, valueStr);
				break;
			}
			
			if (option != null) {
				// Marks whether the value came from an inherited source rather than from this
				// test's own definition.
				option.setInherited(inherited);
			}
		}
	}

	/**
	 * createValue converts the raw string into the option's value type before it is stored; the
	 * option is returned so that readSources can set its inherited flag.
	 */
	private Option initializeFileOption(String optionKey, String valueStr) {
		FileOption fileOption = (FileOption) getOption(optionKey);
		File value = fileOption.createValue(valueStr);
		fileOption.setValue(value);
		return fileOption;
	}

	private Option initializeStringOption(String optionKey, String valueStr) {
		StringOption stringOption = (StringOption) getOption(optionKey);
		String value = stringOption.createValue(valueStr);
		stringOption.setValue(value);
		return stringOption;
	}
	
	private Option initializePort(String valueStr) {
		IntegerOption portOption = (IntegerOption) getOption(KEY_OPTION_PORT);
		Integer value = portOption.createValue(valueStr);
		portOption.setValue(value);
		return portOption;
	}

	@Override
	protected void createOptions() {
		// The last constructor argument is -200 for the service and 1 to 11 for the remaining
		// options, in declaration order, via ++i.
		StringOption service = new StringOption("E2E Service", KEY_OPTION_SERVICE, "undefined", -200);
		service.setRequired(true);
		addOption(KEY_OPTION_SERVICE, service);
		
		int i = 0;

		StringOption protocol = new StringOption("Protocol", KEY_OPTION_PROTOCOL,"http", ++i);
		protocol.setRequired(true);
		addOption(KEY_OPTION_PROTOCOL, protocol);

		StringOption host = new StringOption("Host", KEY_OPTION_HOST,"localhost", ++i);
		host.setRequired(true);
		addOption(KEY_OPTION_HOST, host);
		
		IntegerOption port = new IntegerOption("Port", KEY_OPTION_PORT, Integer.valueOf(24700), ++i);
		// Port values are limited to the range 1 to 99999.
		port.setMaxValue(99999);
		port.setMinValue(1);
		port.setRequired(true);
		addOption(KEY_OPTION_PORT, port);
		
		StringOption urlPath = new StringOption("URL Path", KEY_OPTION_URL_PATH, null, ++i);
		urlPath.setRequired(false);
		addOption(KEY_OPTION_URL_PATH, urlPath);
		
		FileOption requestFile = new FileOption("Request File", KEY_OPTION_REQUEST_FILE, ++i);
		requestFile.addFileExtension("xml", "XML Request");
		addOption(KEY_OPTION_REQUEST_FILE, requestFile);
		
		FileOption headerFile = new FileOption("HTTP Header File", KEY_OPTION_HEADER_FILE, ++i);
		headerFile.addFileExtension("httpheader", "Property file with HTTP headers");
		addOption(KEY_OPTION_HEADER_FILE, headerFile);
		
		StringOption method = new StringOption("Method", KEY_OPTION_METHOD, "POST", ++i);
		method.setRequired(true);
		addOption(KEY_OPTION_METHOD, method);
		
		addOption(KEY_OPTION_VARIABLE_STORE, new FileOption("Variable Store", KEY_OPTION_VARIABLE_STORE, ++i));
		
		addOption(KEY_OPTION_VARIABLE_NAME, new StringOption("Variable name", KEY_OPTION_VARIABLE_NAME, ++i));
		
		addOption(KEY_OPTION_XPATH, new StringOption("Variable XPath Expression", KEY_OPTION_XPATH, ++i));
		
		// The three declared dependencies match the three placeholders in the relative default
		// path; setTestFolder later replaces this default with an absolute one under the test
		// folder.
		FileOption logfile = new FileOption("Logfile", KEY_OPTION_LOGFILE, new File("${service.command.service}/${service.command.url.host}.${key.option.test.name}.log"), ++i);
		logfile.addDependency(KEY_OPTION_HOST);
		logfile.addDependency(KEY_OPTION_SERVICE);
		logfile.addDependency("key.option.test.name");
		logfile.setDependencyString("${service.command.service}/${service.command.url.host}.${key.option.test.name}.log");
		logfile.setRequired(true);
		logfile.addFileExtension("log", "Logfile");
		addOption(KEY_OPTION_LOGFILE, logfile);
	}

	@Override
	public void prepareCompareType(ResultCompare compare) {
		// Sets up a newly added XML compare the same way setTestFolder and setReferenceFolder
		// rewire existing ones. It also declares dependencies and derives a default compare name
		// such as "Compare ${service.command.service} response.log".
		if (compare instanceof XMLCompare) {
			CompareFileOption testFile = (CompareFileOption) compare.getOptions().get("xml.compare.test.file");
			testFile.addDependency(KEY_OPTION_LOGFILE);
			testFile.setDependencyString("${service.command.logfile}");
			testFile.setDefaultValue(new CompareFile(new File("${service.command.logfile}")));
			
			CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
			File defaultValue = new File(getReferenceFolder(), "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_HOST + "}.${key.option.test.name}.log");
			referenceFile.addDependency(KEY_OPTION_HOST);
			referenceFile.addDependency(KEY_OPTION_SERVICE);
			referenceFile.addDependency("key.option.test.name");
			referenceFile.setDependencyString(defaultValue.getAbsolutePath());
			referenceFile.setDefaultValue(new CompareFile(defaultValue));
			
			StringOption nameOption = (StringOption) compare.getOptions().get("key.option.result.compare.name");
			String defaultName = "Compare ${service.command.service} response.log";
			nameOption.addDependency(KEY_OPTION_SERVICE);
			nameOption.setDependencyString(defaultName);
			nameOption.setDefaultValue(defaultName);
		}
	}
	
    /**
     * Copies in 10,000-byte chunks until read returns -1 (end of stream). The output is always
     * closed, even when a read or write fails; the input is never closed, which keeps the caller's
     * mark and reset usable.
     */
    private static void copyWithoutClosingInput(InputStream from, OutputStream to) throws IOException
    {
        byte[] buffer = new byte[10000];
        try
        {
            while (true)
            {
                int amountRead = from.read(buffer);
                if (amountRead == -1)
                    break;
                to.write(buffer, 0, amountRead);
            }
        }
        finally
        {
            // Errors while closing are swallowed so that they cannot hide an exception thrown by
            // the copy loop.
            try { to.close(); } catch (Exception e) {}
        }
    }
}
