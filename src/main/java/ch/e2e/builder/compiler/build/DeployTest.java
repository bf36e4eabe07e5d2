/*
 * Runs a repository deployment against a server as an end-to-end test and fails it with the
 * reported error codes when the deployment reports any errors. doTest reads host, port,
 * credentials, repository file, flags and log file from the options, builds a Login and a
 * DeployDeploymentBuildAction whose DeployErrorHandler writes to the log file, then hands the
 * action to a DeployCompositeProcess. The remaining overrides set option defaults as templates
 * such as "${repository.deploy.file.name}/${repository.deploy.url.host}.deploy.log", built from
 * other option keys. These tie the test name, log file, compare test file and compare reference
 * file to the chosen repository and host. setTestFolder and setReferenceFolder re-anchor those
 * templates whenever the folders change.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.error.AbstractBuilderError;
import ch.e2e.builder.base.error.BuilderFatalError;
import ch.e2e.builder.compiler.build.action.DeployDeploymentBuildAction;
import ch.e2e.builder.compiler.build.process.DeployCompositeProcess;
import ch.e2e.builder.compiler.build.test.DeployResultCompare;
import ch.e2e.builder.compiler.error.DeployErrorHandler;
import ch.e2e.builder.compiler.net.Login;
import ch.e2e.secure.HttpsUtil;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2EAssert;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.BooleanOption;
import ch.e2e.test.options.CompareFileOption;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.IntegerOption;
import ch.e2e.test.options.PasswordOption;
import ch.e2e.test.options.StringOption;

import java.io.File;
import java.util.ArrayList;

public class DeployTest extends E2ETest {
	static {
		// Runs once when the class is loaded, so it happens before any DeployTest instance reads
		// options or opens a connection.
		HttpsUtil.initialize();
	}
	@Override
	public void doTest() throws Exception {
		String host = (String) getOptionValue(KEY_OPTION_HOST);
		Integer port = (Integer) getOptionValue(KEY_OPTION_PORT);
		String username = (String) getOptionValue(KEY_OPTION_USERNAME);
		// Username, password and repository are checked here; the test stops before any Login is
		// built when one of them is missing.
		assertFalse("Username not set", username == null);
		String password = (String) getOptionValue(KEY_OPTION_PASSWORD);
		assertFalse("Password not set", password == null);
		File repository = (File) getOptionValue(KEY_OPTION_REPOSITORY_FILE);
		assertFalse("Repository file not set", repository == null);
		// The repository must exist on disk; a path set to a missing file fails here rather than
		// inside the deploy action.
		assertTrue("Repository '" + repository.getAbsolutePath() + "' does not exist.", repository.exists());
		File errorLogfile = (File) getOptionValue(KEY_OPTION_LOGFILE);
		Boolean startup = (Boolean) getOptionValue(KEY_OPTION_DO_STARTUP);
		Boolean override = (Boolean) getOptionValue(KEY_OPTION_DO_OVERRIDE);
		Boolean overrideSettings = (Boolean) getOptionValue(KEY_OPTION_DO_OVERRIDE_SETTINGS);

		Login login = new Login(username, password, host, port);
		// The flag values are passed on exactly as the options return them. The error handler is
		// bound to the configured log file, which the compare types later read as their test file.
		DeployDeploymentBuildAction action = new DeployDeploymentBuildAction(repository, login, startup, override, overrideSettings, new DeployErrorHandler(errorLogfile));
		new DeployCompositeProcess().start(action);
		// The handler is read back from the action after the process has run, so it holds whatever
		// the run recorded.
		DeployErrorHandler errorHandler = action.getErrorHandler();
		// Only a non-zero error count fails the test. With zero errors the log file is still left
		// for the result compare.
		if (errorHandler.getErrorCount() > 0) {
			ArrayList<ErrorDetail> errorDetails = fillErrorDetails(errorHandler);
			E2EAssert.fail("Deployment of " + repository.getAbsolutePath() + " to " + host + " failed.", errorDetails);
		}
	}

	/**
	 * Turns every recorded error into an ErrorDetail holding its code. Ordinary errors come first
	 * and fatal errors after, each group in the order the handler returns it. The list is empty
	 * when the handler holds neither.
	 */
	private ArrayList<ErrorDetail> fillErrorDetails(DeployErrorHandler errorHandler) {
		ArrayList<ErrorDetail> errorDetails = new ArrayList<ErrorDetail>();
		for (AbstractBuilderError error : errorHandler.getErrors()) {
			errorDetails.add(new ErrorDetail(error.getCode()));
		}
		for (BuilderFatalError error : errorHandler.getFatalErrors()) {
			errorDetails.add(new ErrorDetail(error.getCode()));
		}
		return errorDetails;
	}

	@Override
	public String getRecommendedCompareType() {
		// This must match a compare type name known to the test framework; prepareCompareType
		// handles the DeployResultCompare type it names.
		return "DeployResultCompare";
	}

	@Override
	public void setName(StringOption nameOption) {
		// The repository option is registered as a dependency and is also used in the template, so
		// the default name follows the chosen repository file.
		nameOption.addDependency(KEY_OPTION_REPOSITORY_FILE);
		nameOption.setDependencyString("Deploy ${" + KEY_OPTION_REPOSITORY_FILE + ".name}");
		nameOption.setDefaultValue("Deploy ${" + KEY_OPTION_REPOSITORY_FILE + ".name}");
		super.setName(nameOption);
	}

	@Override
	public void prepareCompareType(ResultCompare compare) {
		// Each branch casts the option stored under a compare-specific key, so a compare of that
		// type must have that key with that option class.
		if (compare instanceof DeployResultCompare) {
			FileOption testFile = (FileOption) compare.getOptions().get("deploy.result.compare.test.file");
			testFile.addDependency(KEY_OPTION_LOGFILE);
			testFile.setDependencyString("${" + KEY_OPTION_LOGFILE + "}");
			testFile.setDefaultValue(new File("${" + KEY_OPTION_LOGFILE + "}"));
		}
		else if (compare instanceof XMLCompare) {
			CompareFileOption testFile = (CompareFileOption) compare.getOptions().get("xml.compare.test.file");
			testFile.addDependency(KEY_OPTION_LOGFILE);
			testFile.setDependencyString("${" + KEY_OPTION_LOGFILE + "}");
			testFile.setDefaultValue(new CompareFile(new File("${" + KEY_OPTION_LOGFILE + "}")));
			
			CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
			// Reference logs live under the reference folder, at <repository
			// name>/<host>.deploy.log, mirroring the layout the log file default uses under the
			// test folder.
			File defaultValue = new File(getReferenceFolder(), "${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log");
			referenceFile.addDependency(KEY_OPTION_REPOSITORY_FILE);
			referenceFile.addDependency(KEY_OPTION_HOST);
			referenceFile.setDependencyString(defaultValue.getAbsolutePath());
			referenceFile.setDefaultValue(new CompareFile(defaultValue));
		}
		// This runs for every compare type, not only the two handled above, so any compare passed
		// in needs a StringOption under this key.
		StringOption nameOption = (StringOption) compare.getOptions().get("key.option.result.compare.name");
		String defaultName = "Compare ${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log";
		nameOption.addDependency(KEY_OPTION_REPOSITORY_FILE);
		nameOption.addDependency(KEY_OPTION_HOST);
		nameOption.setDependencyString(defaultName);
		nameOption.setDefaultValue(defaultName);
	}

	@Override
	public void setTestFolder(File testFolder) {
		super.setTestFolder(testFolder);
		// The log file default is rebuilt under the new test folder. Its absolute path is stored
		// as the dependency string, replacing the relative template that createOptions set.
		FileOption logfile = (FileOption) getOptions().get(KEY_OPTION_LOGFILE);
		File defaultValue = new File(testFolder, "${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log");
		logfile.setDependencyString(defaultValue.getAbsolutePath());
		logfile.setDefaultValue(defaultValue);
		// Compares added before this call keep their test file bound to the log file option. The
		// dependencies were already added in prepareCompareType, so only the string and the
		// default are reset here.
		if (getResult() != null) {
			for (ResultCompare compare: getResult().getResultCompares()) {
				if (compare instanceof DeployResultCompare) {
					FileOption testFile = (FileOption) compare.getOptions().get("deploy.result.compare.test.file");
					testFile.setDependencyString("${" + KEY_OPTION_LOGFILE + "}");
					testFile.setDefaultValue(new File("${" + KEY_OPTION_LOGFILE + "}"));
				}
				else if (compare instanceof XMLCompare) {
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
			for (ResultCompare compare: getResult().getResultCompares()) {
				if (compare instanceof DeployResultCompare) {
				}
				else if (compare instanceof XMLCompare) {
					// Only XMLCompare reference files depend on the reference folder, so only they
					// are rebuilt here with the new folder as their parent.
					CompareFileOption referenceFile = (CompareFileOption) compare.getOptions().get("xml.compare.reference.file");
					File defaultValue = new File(referenceFolder, "${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log");
					referenceFile.setDependencyString(defaultValue.getAbsolutePath());
					referenceFile.setDefaultValue(new CompareFile(defaultValue));
				}
			}
		}
	}

	@Override
	public void removeOutputData() {
		// Deletes the log file named by the current option value and then its empty parent
		// folders. Nothing happens when the option is unset.
		File logfile = (File) getOptionValue(KEY_OPTION_LOGFILE);
		if (logfile != null) {
			logfile.delete();
			Utilities.deleteEmptyParents(logfile);
		}
	}

	@Override
	protected void createOptions() {
		FileOption repositoryFile = new FileOption("Repository File", KEY_OPTION_REPOSITORY_FILE, 0);
		repositoryFile.setRequired(true);
		repositoryFile.addFileExtension("rep", "E2E Bridge repository (*.rep)");
		repositoryFile.addFileExtension("jar", "Java repository (*.jar)");
		repositoryFile.addFileExtension("zip", "Node.js repository (*.zip)");
		addOption(KEY_OPTION_REPOSITORY_FILE, repositoryFile);
		StringOption host = new StringOption("Host", KEY_OPTION_HOST, OPERATION_HOST, 1);
		host.setRequired(true);
		addOption(KEY_OPTION_HOST, host);
		// The port defaults to DEFAULT_PORT and is limited to the range 1 to 99999.
		IntegerOption port = new IntegerOption("Port", KEY_OPTION_PORT, Integer.valueOf(DEFAULT_PORT), 2);
		port.setMaxValue(99999);
		port.setMinValue(1);
		port.setRequired(true);
		addOption(KEY_OPTION_PORT, port);
		StringOption userOption = new StringOption("Username", KEY_OPTION_USERNAME, null, 3);
		userOption.setRequired(true);
		addOption(KEY_OPTION_USERNAME, userOption);
		PasswordOption passwordOption = new PasswordOption("Password", KEY_OPTION_PASSWORD, 4);
		passwordOption.setRequired(true);
		addOption(KEY_OPTION_PASSWORD, passwordOption);
		addOption(KEY_OPTION_DO_OVERRIDE, new BooleanOption("Override existing", "Should not exist", KEY_OPTION_DO_OVERRIDE, true, true, 6));
		addOption(KEY_OPTION_DO_OVERRIDE_SETTINGS, new BooleanOption("Override settings", "Keep changed settings", KEY_OPTION_DO_OVERRIDE_SETTINGS, true, false, 7));
		addOption(KEY_OPTION_DO_STARTUP, new BooleanOption("Start service", "Do not start service", KEY_OPTION_DO_STARTUP, true, false, 8));
		// The default is a relative template. It becomes an absolute path under the test folder
		// only once setTestFolder has run.
		FileOption logfile = new FileOption("Logfile", KEY_OPTION_LOGFILE, new File("${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log"), 9);
		logfile.addDependency(KEY_OPTION_REPOSITORY_FILE);
		logfile.addDependency(KEY_OPTION_HOST);
		logfile.setDependencyString("${" + KEY_OPTION_REPOSITORY_FILE + ".name}/${" + KEY_OPTION_HOST + "}.deploy.log");
		logfile.setRequired(true);
		logfile.addFileExtension("log", "Logfile");
		addOption(KEY_OPTION_LOGFILE, logfile);
	}

	public static final String KEY_TEST_TYPE_NAME = "DeployRepository";
	public static final String KEY_OPTION_LOGFILE = "repository.deploy.logfile";
	public static final String KEY_OPTION_HOST = "repository.deploy.url.host";
	public static final String KEY_OPTION_PORT = "repository.deploy.url.port";
	public static final String KEY_OPTION_USERNAME = "repository.deploy.auth.user";
	public static final String KEY_OPTION_PASSWORD = "repository.deploy.auth.password";
	public static final String KEY_OPTION_DO_STARTUP = "repository.deploy.start";
	public static final String KEY_OPTION_DO_OVERRIDE = "repository.deploy.override";
	public static final String KEY_OPTION_DO_OVERRIDE_SETTINGS = "repository.deploy.override.settings";
	public static final String KEY_OPTION_REPOSITORY_FILE = "repository.deploy.file";
	/**
	 * Default value for the host option.
	 */
	private static final String OPERATION_HOST = "localhost";
	private static final int DEFAULT_PORT = 8080;
}
