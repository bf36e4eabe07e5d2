/*
 * Abstract base for tests that perform one action on a named service on a node. Each subclass
 * supplies the action, a type label and a log file name. doTest builds a Login from the host,
 * port, username and password options, then calls the action with the service name, the
 * lower-cased node name and a timeout. The timeout comes from an option that only ServiceStopTest
 * gets and is -1 otherwise. The returned text is written to the logfile. The folder setters and
 * prepareCompareType point XML compares at that logfile and at the matching service/node path
 * under the reference folder.
 */
package ch.e2e.builder.compiler.net;

import ch.e2e.io.FileUtilities;
import ch.e2e.secure.HttpsUtil;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.CompareFileOption;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.IntegerOption;
import ch.e2e.test.options.PasswordOption;
import ch.e2e.test.options.StringOption;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class ServiceTest extends E2ETest{

	static {
		// Runs once when the class is loaded, before any subclass instance performs an action.
		HttpsUtil.initialize();
	}
	
	public static final String KEY_OPTION_LOGFILE = "service.test.logfile";
	
	public static final String KEY_OPTION_NODE = "service.test.node";
	public static final String KEY_OPTION_SERVICE = "service.test.service";
	public static final String KEY_OPTION_HOST = "service.test.host";
	public static final String KEY_OPTION_PORT = "service.test.port";

	public static final String KEY_OPTION_USERNAME = "service.test.username";
	public static final String KEY_OPTION_PASSWORD = "service.test.password";
	
	public static final String KEY_OPTION_SERVICE_TYPE = "service.test.type";

	@Override
	public String getRecommendedCompareType() {
		return "XmlCompare";
	}

	@Override
	public void setTestFolder(File testFolder) {
		super.setTestFolder(testFolder);
		FileOption logfile = (FileOption) getOptions().get(KEY_OPTION_LOGFILE);
		// Default, e.g.
		// <testFolder>/${service.test.service}/${service.test.node}.<getDefaultLogfileName()>, so
		// each subclass writes its own file per service and node.
		File defaultValue = new File(testFolder, "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_NODE + "}." + getDefaultLogfileName());
		logfile.setDependencyString(defaultValue.getAbsolutePath());
		logfile.setDefaultValue(defaultValue);
		
		if (getResult() != null) {
			for (ResultCompare compare : getResult().getResultCompares()) {
				if (compare instanceof XMLCompare) {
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
				// Only XML compares are rewired; other compare types keep their own reference
				// paths.
				if (compare instanceof XMLCompare) {
					CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
					File defaultValue = new File(referenceFolder, "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_NODE + "}." + getDefaultLogfileName());
					referenceFile.setDependencyString(defaultValue.getAbsolutePath());
					referenceFile.setDefaultValue(new CompareFile(defaultValue));
				}
			}
		}
	}
	
	@Override
	public void setSourceFolder(File referenceFolder) {
	}
	
	@Override
	public void prepareCompareType(ResultCompare compare) {
		if (compare instanceof XMLCompare) {
			CompareFileOption testFile = (CompareFileOption) compare.getOptions().get("xml.compare.test.file");
			testFile.addDependency(KEY_OPTION_LOGFILE);
			testFile.setDependencyString("${" + KEY_OPTION_LOGFILE + "}");
			testFile.setDefaultValue(new CompareFile(new File("${" + KEY_OPTION_LOGFILE + "}")));
			
			CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
			File defaultValue = new File(getReferenceFolder(), "${" + KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_NODE + "}." + getDefaultLogfileName());
			referenceFile.addDependency(KEY_OPTION_NODE);
			referenceFile.addDependency(KEY_OPTION_SERVICE);
			referenceFile.setDependencyString(defaultValue.getAbsolutePath());
			referenceFile.setDefaultValue(new CompareFile(defaultValue));
			
			StringOption nameOption = (StringOption) compare.getOptions().get("key.option.result.compare.name");
			// The compare name combines the service placeholder with the subclass log file name,
			// so each compare names both the service and the kind of log.
			String defaultName = "Compare ${" + ServiceTest.KEY_OPTION_SERVICE +"} " + getDefaultLogfileName();
			nameOption.addDependency(KEY_OPTION_SERVICE);
			nameOption.setDependencyString(defaultName);
			nameOption.setDefaultValue(defaultName);
		}
	}
	
	public abstract String getTypeString();

	public abstract String getDefaultLogfileName();
	
	@Override
	public void setName(StringOption nameOption ) {
		nameOption.addDependency(ServiceTest.KEY_OPTION_SERVICE);
		// Default test name is "<type string> ${service.test.service}", recomputed through the
		// dependency on the service option.
		nameOption.setDependencyString(getTypeString() + " ${" + ServiceTest.KEY_OPTION_SERVICE +"}");
		nameOption.setDefaultValue(getTypeString() + " ${" + ServiceTest.KEY_OPTION_SERVICE +"}");
		super.setName(nameOption);
	}

	private void doAction(BridgeServiceAction action) throws IOException, LoginFailedException {
		Login login = getLogin();
		StringOption nodeNameOption = (StringOption) getOption(KEY_OPTION_NODE);
		// Each option falls back to its default when no explicit value is set.
		String nodeName = (nodeNameOption.getValue() == null ? nodeNameOption.getDefaultValue() : nodeNameOption.getValue());
		
		StringOption serviceOption = (StringOption) getOption(KEY_OPTION_SERVICE);
		String serviceName = (serviceOption.getValue() == null ? serviceOption.getDefaultValue() : serviceOption.getValue());
		
		File logfile = (File) getOptionValue(KEY_OPTION_LOGFILE);
		// Deleting first means a failed action leaves no stale log from an earlier run for the
		// compare to pick up.
		logfile.delete();

		int timeout = -1;
		// Only ServiceStopTest registers the timeout option; other tests, and a stop test whose
		// timeout has no value, pass -1.
		if (this instanceof ServiceStopTest) {
			Object timeoutValue = getOption("service.test.stop.timeout").getValue();
			if (timeoutValue != null) {
				timeout = ((Integer) timeoutValue);
			}
		}
		
		String result = action.configureService(serviceName, nodeName.toLowerCase(), login, timeout);
		logfile.getParentFile().mkdirs();
		// FileWriter encodes with the platform default charset.
		FileUtilities.copy(new StringReader(result), new FileWriter(logfile));
	}
	
	private Login getLogin() {
		StringOption hostOption = (StringOption) getOption(KEY_OPTION_HOST);
		String host = hostOption.getValue() == null ? hostOption.getDefaultValue() : hostOption.getValue();
		
		IntegerOption portOption = (IntegerOption) getOption(KEY_OPTION_PORT);
		// Unboxed into an int; the port option is created with the default 8080.
		int port = portOption.getValue() == null ? portOption.getDefaultValue() : portOption.getValue();
		
		StringOption usernameOption = (StringOption) getOption(KEY_OPTION_USERNAME);
		String username = usernameOption.getValue() == null ? usernameOption.getDefaultValue() : usernameOption.getValue();
		
		PasswordOption passwordOption = (PasswordOption) getOption(KEY_OPTION_PASSWORD);
		String password = passwordOption.getValue() == null ? passwordOption.getDefaultValue() : passwordOption.getValue();
		
		return new Login(username, password, host, port);
	}
	
	@Override
	protected void createOptions() {
		StringOption host = new StringOption("Host", ServiceTest.KEY_OPTION_HOST, "localhost", 1);
		addOption(ServiceTest.KEY_OPTION_HOST, host);
		host.setRequired(false);
		
		IntegerOption port = new IntegerOption("Port", ServiceTest.KEY_OPTION_PORT, Integer.valueOf(8080), 2);
		port.setMaxValue(99999);
		port.setMinValue(1);
		port.setRequired(true);
		addOption(ServiceTest.KEY_OPTION_PORT, port);
		
		StringOption node;
		try {
			// The node defaults to this machine's canonical host name; if the local host cannot be
			// resolved, "localhost" is used.
			node = new StringOption("Nodename", ServiceTest.KEY_OPTION_NODE, InetAddress.getLocalHost().getCanonicalHostName(), 3);
		} catch (UnknownHostException e) {
			node = new StringOption("Nodename", ServiceTest.KEY_OPTION_NODE, "localhost", 2);
		}
		node.setRequired(false);
		addOption(ServiceTest.KEY_OPTION_NODE, node);
		
		StringOption service = new StringOption("E2E Service", KEY_OPTION_SERVICE, "undefined", -200);
		service.setRequired(true);
		addOption(ServiceTest.KEY_OPTION_SERVICE, service);
		
		// Username and password default to empty strings but are marked required.
		StringOption username = new StringOption("Username", KEY_OPTION_USERNAME, "", 4);
		username.setRequired(true);
		addOption(KEY_OPTION_USERNAME, username);
		
		PasswordOption password = new PasswordOption("Password", KEY_OPTION_PASSWORD, "", 5);
		password.setRequired(true);
		addOption(KEY_OPTION_PASSWORD, password);
	
		FileOption logfile = new FileOption("Logfile", KEY_OPTION_LOGFILE, new File("${" + ServiceTest.KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_NODE + "}."  + getDefaultLogfileName()), 6);
		logfile.addDependency(KEY_OPTION_NODE);
		logfile.addDependency(KEY_OPTION_SERVICE);
		logfile.setDependencyString("${" + ServiceTest.KEY_OPTION_SERVICE + "}/${" + KEY_OPTION_NODE + "}." + getDefaultLogfileName());
		logfile.setRequired(true);
		logfile.addFileExtension("log", "Logfile");
		addOption(ServiceTest.KEY_OPTION_LOGFILE, logfile);
		
		// The service type starts with no default; setServiceType later replaces this option with
		// one whose default is the given type.
		addOption(ServiceTest.KEY_OPTION_SERVICE_TYPE, new StringOption("Service Type", ServiceTest.KEY_OPTION_SERVICE_TYPE, null, 0));
		if (this instanceof ServiceStopTest) {
			addOption("service.test.stop.timeout", new IntegerOption("Timeout", "service.test.stop.timeout", Integer.valueOf(-1), 10));
		}
	}

	/**
	 * Deletes the logfile, then any parent folders that the deletion left empty.
	 */
	public void removeOutputData() {
		File logfile = (File) getOptionValue(ServiceTest.KEY_OPTION_LOGFILE);
		if (logfile != null) {
			logfile.delete();
			Utilities.deleteEmptyParents(logfile);
		}
	}

	public void doTest() throws Exception {
		doAction(getServiceAction());
	}
	
	protected abstract BridgeServiceAction getServiceAction();

	public void setServiceType(String serviceType) {
		// The option is replaced rather than updated, so the given type becomes the new option's
		// default value.
		addOption(KEY_OPTION_SERVICE_TYPE, new StringOption("Service Type", KEY_OPTION_SERVICE_TYPE, serviceType, 0));
	}

	protected String getServiceType() {
		Object serviceType = getOptionValue(KEY_OPTION_SERVICE_TYPE);
		if(serviceType != null){
			return serviceType.toString();
		}
		// Used when no service type option exists or neither its value nor its default is set.
		return "E2E xUML Service";
	}

}
