/*
 * Sets the project folder from the first argument, registers the predefined test types and shows
 * an empty frame. It then opens the start-service and the stop-service test dialogs in turn with
 * that frame as parent, and prints each created test with its options. A canceled dialog is
 * reported and the next one still opens.
 */
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.compiler.net.test.ServiceStartTestCreateAction;
import ch.e2e.builder.compiler.net.test.ServiceStopTestCreateAction;
import ch.e2e.resource.MultiMapProperties;
import ch.e2e.test.E2ETest;
import ch.e2e.test.TestCreateAction;
import ch.e2e.test.TypeFactory;

import javax.swing.JFrame;

/** Opens the start and then the stop service test dialog and prints the tests: ServiceTestDialog PROJECT (needs a display) */
public class ServiceTestDialog
{
	public static void main(String[] args)
	{
		E2EBuilderProject.setProjectFolderName(args[0]);
		// The types are registered before either dialog opens, so the dialogs are created after
		// the test types are known.
		TypeFactory.getInstance().addTypes(new MultiMapProperties("ch.e2e.builder.regtest.predefinedTests", "testProperties"), true, true);
		JFrame frame = new JFrame("Test editor");
		frame.setSize(400, 300);
		frame.setVisible(true);
		for (TestCreateAction action : new TestCreateAction[] {new ServiceStartTestCreateAction(), new ServiceStopTestCreateAction()})
		{
			E2ETest[] tests = action.create(frame);
			System.out.println(action.getDisplayName() + ": " + (tests == null ? "canceled" : tests.length + " test(s)"));
			// A canceled dialog returns null, which was printed as "canceled" above; the empty
			// array lets the loop run zero times instead of failing on null.
			for (E2ETest test : tests == null ? new E2ETest[0] : tests)
			{
				System.out.println("  " + test.getClass().getSimpleName());
				for (String key : test.getOptions().keySet())
				{
					System.out.println("    " + key + " = " + test.getOptionValue(key));
				}
			}
		}
		// The visible frame keeps the Swing event thread running, so returning from main alone
		// would not end the JVM.
		System.exit(0);
	}
}
