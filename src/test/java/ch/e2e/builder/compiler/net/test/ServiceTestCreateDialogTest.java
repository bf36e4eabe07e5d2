/*
 * Drives the dialog of ServiceStartTestCreateAction from a Swing Timer while create() blocks. It
 * checks that the dialog lists the deployments from the descriptor, enables OK only once a service
 * and a user are set, and returns a start test and a stop test that share those values. The
 * project folder and the test types are set up first, since the dialog reads them.
 */
package ch.e2e.builder.compiler.net.test;

import static org.junit.Assert.assertEquals;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.compiler.net.ServiceStartTest;
import ch.e2e.builder.compiler.net.ServiceStopTest;
import ch.e2e.resource.MultiMapProperties;
import ch.e2e.swing.InputTextField;
import ch.e2e.test.E2ETest;
import ch.e2e.test.TypeFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceTestCreateDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Walks the component tree depth first and gathers every component of the type in tree order,
	 * so callers pick fields by index.
	 */
	private static <T> List<T> find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			found.addAll(find((Container) child, type));
		}
		return found;
	}

	@Test(timeout = 30000)
	public void createAlsoGivesStartAndStopTest() throws Exception
	{
		File uml = folder.newFolder("uml");
		Files.writeString(new File(uml, "x.xml").toPath(), "<m/>");
		// The descriptor next to x.xml names two deployments, which the dialog is expected to list
		// as billing, then orders.
		Files.writeString(new File(uml, "x.xml.descriptor").toPath(), "<Descriptor><Deployment name='orders'/><Deployment name='billing'/></Descriptor>");
		E2EBuilderProject.setProjectFolderName(folder.getRoot().getPath());
		TypeFactory.getInstance().addTypes(new MultiMapProperties("ch.e2e.builder.regtest.predefinedTests", "testProperties"), true, true);
		List<Object> seen = new ArrayList<>();
		// Every 100 ms the timer looks for the showing dialog, and it stops itself first so the
		// dialog is filled only once.
		new Timer(100, e -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof ServiceTestCreateDialog && window.isShowing())
				{
					((Timer) e.getSource()).stop();
					// Index 1 is the second combo box, the service list; below, index 1 of the
					// text fields is the user name field.
					JComboBox<?> service = find(window, JComboBox.class).get(1);
					JButton ok = find(window, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
					seen.add(service.getItemAt(0) + " " + service.getItemAt(1) + " " + ok.isEnabled());
					service.setSelectedItem("orders");
					find(window, InputTextField.class).get(1).setText("admin");
					// Records whether OK became enabled once both values are set; the first record
					// expected false.
					seen.add(ok.isEnabled());
					ok.doClick();
				}
			}
		}).start();
		// Returns once OK is clicked, with the start test first and the stop test second.
		E2ETest[] tests = new ServiceStartTestCreateAction().create(new Frame());
		assertEquals("[billing orders false, true]", seen.toString());
		assertEquals(ServiceStartTest.class, tests[0].getClass());
		assertEquals(ServiceStopTest.class, tests[1].getClass());
		for (E2ETest test : tests)
		{
			assertEquals("orders", test.getOptionValue("service.test.service"));
			assertEquals("admin", test.getOptionValue("service.test.username"));
			assertEquals("E2E xUML Service", test.getOptionValue("service.test.type"));
		}
		// The stop timeout is expected to be -1 when the dialog does not set it.
		assertEquals(-1, tests[1].getOptionValue("service.test.stop.timeout"));
	}
}
