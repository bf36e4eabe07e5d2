/*
 * Command-line runner for a builder project's regression tests. It loads the suite template from
 * the project's regressiontest/testsuite/testsuite.xml and, if host, port, username and password
 * are all given, rewrites the matching connection options throughout the template tree. It then
 * either prints the suite paths or runs the tests and writes a JUnit-style XML report.
 * openProject, and through it the one-time setUp, runs before the template factory is asked for
 * the template, so the system properties and predefined test types from setUp are already in
 * place. Any exception ends the process with exit status 1 after printing only its message.
 */
package ch.e2e.builder.regtest;

import ch.e2e.ant.tasks.test.JUnitTest;
import ch.e2e.builder.ActivateSaxon;
import ch.e2e.builder.base.logging.Logging;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.compiler.models.Models;
import ch.e2e.io.FileUtilities;
import ch.e2e.resource.MultiMapProperties;
import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.E2ETestSuiteTemplate;
import ch.e2e.test.E2ETestSuiteTemplateFactory;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.PropertiesHelper;
import ch.e2e.test.TestType;
import ch.e2e.test.Testable;
import ch.e2e.test.TypeFactory;
import ch.e2e.test.options.Option;
import ch.e2e.util.ArgumentParser;
import ch.e2e.util.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegTestRunner
{
	private static final String HOST = "host";

	private static final String NODE = "node";

	private static final String PORT = "port";

	private static final String USERNAME = "username";

	private static final String PASSWORD = "password";

	/**
	 * Static flag, so repeated openProject calls in the same JVM perform setUp only once.
	 */
	private static boolean setUpFinished = false;

	public static void main(String[] args)
	{
		// Fewer than two arguments cannot hold even the mandatory -project flag together with its
		// directory, so usage is printed and the process exits with status 1.
		if (args.length <= 1)
		{
			usage();
			System.exit(1);
		}

		try
		{
			ActivateSaxon.activate();
			runTests(args);
		}
		catch (Exception e)
		{
			// Only the message is printed, so a setup failure shows just "Setup failed." and the
			// stack trace printed inside setUp is the only detail.
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private static void usage()
	{
		System.err.println("USAGE: java -jar RegTestRunner.jar -project <Builder project>");
		System.err.println("  -host <Bridge host>             Host name of the Bridge");
		System.err.println("  -list                           List all test suites, no tests will be executed");
		System.err.println("  -logfile <JUnit result file>    Path to JUnit style result file");
		System.err.println("  -node <Bridge node>             Node name of the Bridge, only needed if different to host name");
		System.err.println("  -password <Bridge password>     Password of the Bridge user");
		System.err.println("  -port <Bridge port>             Port number of Bridge");
		System.err.println("  -suite <test suite>             Only run tests from this suite e.g. /main/suite1");
		System.err.println("  -username <Bridge user>         Name of the Bridge user");
	}

	private static void setUp()
	{
		if (!setUpFinished)
		{
			File tmpDir;
			try
			{
				// deleteOnExit deletes in reverse order of registration, so the directory,
				// registered before addon.jar, is attempted last; a directory is only removed if
				// it is empty by then.
				tmpDir = Files.createTempDirectory("regtestrunner").toFile();
				tmpDir.deleteOnExit();
				extractModules(tmpDir);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// The new exception carries no cause, which is why the stack trace is printed
				// first.
				throw new RuntimeException("Setup failed.");
			}

			System.setProperty("install.root", tmpDir.getAbsolutePath());

			System.setProperty("ch.e2e.builder.compiler.profiles.url", "");

			System.setProperty("ch.e2e.builder.compiler.model.libraries.url", "");

			System.setProperty("ch.e2e.builder.system.library.path", tmpDir.getAbsolutePath());

			System.setProperty("ch.e2e.ant.gui.junit.TestListener", "ch.e2e.builder.regtest.RunnerTestListener");

			MultiMapProperties preDefinedTests = new MultiMapProperties("ch.e2e.builder.regtest.predefinedTests",
					"testProperties");
			// The predefined test types come from the testProperties resource of this package and
			// are registered before runTests fetches the template.
			TypeFactory.getInstance().addTypes(preDefinedTests, true, true);

			// Timeouts are only defaulted when the caller has not already set them, for example
			// with -D; values are milliseconds, so 60000 is one minute to connect and 600000 is
			// ten minutes to read.
			if (System.getProperty("sun.net.client.defaultConnectTimeout") == null)
			{
				System.setProperty("sun.net.client.defaultConnectTimeout", "60000");
			}

			if (System.getProperty("sun.net.client.defaultReadTimeout") == null)
			{
				System.setProperty("sun.net.client.defaultReadTimeout", "600000");
			}

			// Set only after every step has succeeded, so a setUp that threw is retried on the
			// next openProject call.
			setUpFinished = true;
		}

	}

	public static void runTests(String[] args) throws Exception
	{
		Logging.Initialize(new File(System.getProperty("user.home"),
				".e2ebuilder" + File.separator + "regtest.logging.properties"));

		ArgumentParser argsParser = new ArgumentParser(args);

		File testsuiteFile = testsuiteFile(argsParser);

		// The project home is derived from the testsuite file's location rather than taken
		// directly from the -project value.
		String projectHome = E2EBuilderProject.locateProjectHome(testsuiteFile);
		openProject(projectHome);

		E2ETestSuiteTemplate template = E2ETestSuiteTemplateFactory.getInstance().getTemplate(testsuiteFile, false);

		// Zero connection options keeps the template's values, all four override them, and one to
		// three is rejected; -node is not counted because it is optional and falls back to the
		// host.
		switch (countOptions(argsParser))
		{

		case 0:
			break;
		case 4:
			overrideAndSearch(argsParser, template);
			break;
		default:
			throw new Exception(
					"If one of -host, -port, -username or -password is set, you must set all of them");
		}

		// The suite is built from the template after any overrides, so the tests run with the
		// overridden connection values.
		E2ETestSuite suite = new E2ETestSuite(template, null, false);

		// With -list only suite paths are printed, and -suite and -logfile have no effect.
		if (argsParser.isSet("list"))
		{
			listTestSuites(suite);
		}
		else
		{
			JUnitTest test = new JUnitTest();
			RunnerTestUnit testUnit = new RunnerTestUnit();

			if (argsParser.isSet("suite"))
			{
				// Narrowing happens before the suite is added to the test unit, so only that
				// subtree runs and appears in the report.
				suite = selectSuite(suite, argsParser.getArgumentValue("suite"));
			}

			testUnit.addTestSuite(suite);
			test.doTest(testUnit);

			if (argsParser.isSet("logfile"))
			{
				// try-with-resources closes the report file even when serialization throws.
				try (FileOutputStream logfile = new FileOutputStream(argsParser.getArgumentValue("logfile")))
				{
					testUnit.serialize(logfile);
				}
			}
			else
			{
				testUnit.serialize(System.out);
			}
		}
	}

	/**
	 * Maps the -project directory to its testsuite file; for example, "-project /work/p" yields
	 * /work/p/regressiontest/testsuite/testsuite.xml.
	 */
	private static File testsuiteFile(ArgumentParser argsParser) throws Exception
	{
		if (argsParser.isSet("project"))
		{
			String project = argsParser.getArgumentValue("project");
			if (project == null)
			{
				throw new Exception("Parameter -project must be followed by <Builder project> directory.");
			}

			return new File(project + "/regressiontest/testsuite/testsuite.xml");
		}

		throw new Exception("You must specify a -project parameter.");

	}

	/**
	 * Walks down from the root by child name, skipping empty path elements; "/main/suite1" selects
	 * the root's child "main" and then that suite's child "suite1", and fails if a name is missing
	 * or names a testcase.
	 */
	private static E2ETestSuite selectSuite(E2ETestSuite suite, String suitePath) throws Exception
	{
		String[] pathElements = StringTools.split(suitePath, "/");
		for (int i = 0; i < pathElements.length; ++i)
		{
			if (!pathElements[i].equals("")) // ignore leading slash
			{
				Testable test = getTest(suite, pathElements[i]);
				if (test == null)
				{
					throw new Exception("Test suite " + suitePath + " not found.");
				}
				if (!(test instanceof E2ETestSuite))
				{
					throw new Exception("Testcases are not supported.");
				}
				suite = (E2ETestSuite) test;
			}
		}

		return suite;
	}

	/**
	 * Linear search of the direct children only; it returns the first child whose name matches
	 * exactly, or null if there is none.
	 */
	private static Testable getTest(E2ETestSuite suite, String testName)
	{
		List<Testable> tests = suite.getTestcases();
		Iterator<Testable> testIter = tests.iterator();

		while (testIter.hasNext())
		{
			Testable test = testIter.next();
			if (test.getName().equals(testName))
			{
				return test;
			}
		}

		return null;
	}

	/**
	 * The root's own name is left out: listing starts at its child suites with an empty parent
	 * path, and testcases are never printed.
	 */
	private static void listTestSuites(E2ETestSuite suite)
	{
		Iterator<Testable> iter = suite.getTestcases().iterator();

		while (iter.hasNext())
		{
			Testable next = iter.next();
			if (next instanceof E2ETestSuite)
			{
				listTestSuites("", (E2ETestSuite) next);
			}
		}
	}

	/**
	 * Prints the full slash-separated path in the form -suite accepts; child "b" of top-level "a"
	 * prints "/a" and then "/a/b".
	 */
	private static void listTestSuites(String parent, E2ETestSuite suite)
	{
		System.out.println(parent + '/' + suite.getName());
		Iterator<Testable> iter = suite.getTestcases().iterator();

		while (iter.hasNext())
		{
			Testable next = iter.next();
			if (next instanceof E2ETestSuite)
			{
				listTestSuites(parent + '/' + suite.getName(), (E2ETestSuite) next);
			}
		}
	}

	private static int countOptions(ArgumentParser argsParser)
	{
		int counter = 0;
		if (argsParser.isSet(HOST))
		{
			counter++;
		}
		if (argsParser.isSet(PORT))
		{
			counter++;
		}
		if (argsParser.isSet(USERNAME))
		{
			counter++;
		}
		if (argsParser.isSet(PASSWORD))
		{
			counter++;
		}
		return counter;
	}

	/**
	 * Recurses into nested templates, so options are rewritten at every level of the tree, not
	 * just the root.
	 */
	private static void overrideAndSearch(ArgumentParser argsParser, E2ETestSuiteTemplate template)
	{
		overrideOptions(argsParser, template);

		List<Testable> testcases = template.getTestcases();
		for (Testable testable : testcases)
		{
			if (testable instanceof E2ETestSuiteTemplate)
			{
				overrideAndSearch(argsParser, (E2ETestSuiteTemplate) testable);
			}
		}
	}

	private static void overrideOptions(ArgumentParser argsParser, E2ETestSuiteTemplate template)
	{
		// When -node is absent, the node options receive the host value.
		String node = argsParser.getArgumentValue(NODE);
		if (node == null)
		{
			node = argsParser.getArgumentValue(HOST);
		}

		Map<TestType, OptionContainer> options = template.getOptions();
		for (TestType testType : options.keySet())
		{
			OptionContainer optionContainer = options.get(testType);
			Map<String, Option> innerOptions = optionContainer.getOptions();

			for (String key : innerOptions.keySet())
			{
				Option option = innerOptions.get(key);

				// The key groups are disjoint, so each option is set at most once; keys in none of
				// them keep the template's value.
				if (equalsHost(key))
				{
					option.setValue(argsParser.getArgumentValue(HOST));
				}
				else if (equalsNode(key))
				{
					option.setValue(node);
				}
				else if (equalsPort(key))
				{
					// A non-numeric -port makes Integer.valueOf throw NumberFormatException, which
					// main reports with exit status 1.
					option.setValue(Integer.valueOf(argsParser.getArgumentValue(PORT)));
				}
				else if (equalsUsername(key))
				{
					option.setValue(argsParser.getArgumentValue(USERNAME));
				}
				else if (equalsPassword(key))
				{
					option.setValue(argsParser.getArgumentValue(PASSWORD));
				}
			}
		}
	}

	private static boolean equalsHost(String key)
	{
		return key.equals("service.test.host")
				|| key.equals("run.testcase.test.host")
				|| key.equals("service.command.url.host")
				|| key.equals("repository.deploy.url.host")
				|| key.equals("service.parallel.url.host");
	}

	private static boolean equalsNode(String key)
	{
		return key.equals("service.test.node");
	}

	private static boolean equalsPort(String key)
	{
		return key.equals("service.test.port")
				|| key.equals("repository.deploy.url.port");
	}

	private static boolean equalsUsername(String key)
	{
		return key.equals("service.test.username")
				|| key.equals("repository.deploy.auth.user");
	}

	private static boolean equalsPassword(String key)
	{
		return key.equals("service.test.password")
				|| key.equals("repository.deploy.auth.password");
	}

	/**
	 * setUp runs first, and the system properties are reset last, after project.folder has been
	 * set.
	 */
	public static void openProject(String projectHome)
	{
		setUp();
		E2EBuilderProject.setProjectFolderName(projectHome);
		System.setProperty("project.folder", projectHome);
		PropertiesHelper.resetSystemProperties();
	}

	/**
	 * After the models are extracted, addon.jar is copied from the system class loader's classpath
	 * into the same temporary directory and marked for deletion on exit.
	 */
	private static void extractModules(File tmpDir) throws IOException
	{
		Models.extractTmpModels(tmpDir);

		InputStream addOn = ClassLoader.getSystemClassLoader().getResourceAsStream("addon.jar");
		File tmpAddOn = new File(tmpDir, "addon.jar");
		tmpAddOn.deleteOnExit();
		FileUtilities.copy(addOn, new FileOutputStream(tmpAddOn));
	}
}
