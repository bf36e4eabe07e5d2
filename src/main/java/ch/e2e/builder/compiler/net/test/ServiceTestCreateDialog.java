/*
 * Builds a modal grid-bag form once and reuses it through a static instance, so the values in its
 * fields carry over from one use to the next. Each create call sets the titles and adds or removes
 * the timeout row for the chosen mode, reloads the service names from the project's deployments,
 * and shows the dialog. On confirmation, fillServiceTest copies the form values into one or two
 * new ServiceTest objects. The OK button stays disabled until listeners on the service combo box
 * see a non-empty name, and the order of the add calls in createGui sets the order of the rows.
 */
package ch.e2e.builder.compiler.net.test;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.compiler.descriptor.Deployment;
import ch.e2e.builder.compiler.document.UmlDocument;
import ch.e2e.builder.compiler.document.UmlDocumentCompilerSettings;
import ch.e2e.builder.compiler.document.UmlDocumentFactory;
import ch.e2e.builder.compiler.net.ServiceTest;
import ch.e2e.resource.ImageLoader;
import ch.e2e.resource.Properties;
import ch.e2e.swing.InputCheckBox;
import ch.e2e.swing.InputPasswordField;
import ch.e2e.swing.InputTextField;
import ch.e2e.swing.IntegerSpinner;
import ch.e2e.swing.ModalDialog;
import ch.e2e.swing.model.SortedComboBoxModel;
import ch.e2e.test.TypeFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog that allows creation of a Test for starting/stopping the E2E Service
 * 
 */
public class ServiceTestCreateDialog extends ModalDialog {

	/**
	 * 
	 * Logo displayed in the dialog
	 * 
	 */
	private static final Icon E2EBUILDER_LOGO = ImageLoader.loadIcon("ch/e2e/builder/compiler/test/images/Y-32x32.png", true, ServiceTestCreateDialog.class.getClassLoader());

	/**
	 * Created on the first createTest call, so only that call's owner frame is used; every later
	 * call reuses this instance along with whatever its fields still hold.
	 */
	private static ServiceTestCreateDialog dlg;

	private SortedComboBoxModel<String> serviceBoxModel;

	/**
	 * Shared constraints that each add method changes in turn, so a component gets whatever insets
	 * and weight the previous step left; gridwidth REMAINDER places every component on its own
	 * row.
	 */
	private GridBagConstraints c;

	private InputTextField hostField;

	private IntegerSpinner portField;

	private InputTextField userField;

	private InputPasswordField passwordField;

	private InputCheckBox createAlsoCheckBox;

	private JComboBox<String> serviceComboBox;

	private SortedComboBoxModel<String> serviceTypeBoxModel;

	private JComboBox<String> serviceTypeComboBox;

	private JLabel timeoutLabel = new JLabel("Timeout");

	/**
	 * Shown only in stop mode; the model accepts values from -1 upward in steps of 1 and starts at
	 * -1.
	 */
	private IntegerSpinner timeoutSpinner = new IntegerSpinner(new SpinnerNumberModel(-1, -1, Integer.MAX_VALUE, 1));

	/**
	 * Records whether the timeout row is in the layout, so that addTimeout and removeTimeout never
	 * add it twice or remove it twice.
	 */
	private boolean timeoutVisible = false;

	/**
	 * Create a new Dialog on the given Frame.
	 * 
	 * @param owner
	 *            parent frame of the dialog.
	 */
	private ServiceTestCreateDialog(Frame owner) {
		// Titles are left empty here because setTitles fills them in on every create call.
		super(owner, "", "", "", E2EBUILDER_LOGO, 3, false);
		createGui();
	}

	/**
	 * Shows the dialog and returns the created service tests.
	 * 
	 * @param owner
	 *            Frame on which the dialog should be displayed
	 * @param startService
	 *            true if the dialog shall be shown for start service
	 * @return the created ServiceTests, or null if the operation has been canceled.
	 */
	public static ServiceTest[] createTest(Frame owner, boolean startService) {
		// Lazy creation: the form is built only once, and later calls skip the constructor.
		if (dlg == null) {
			dlg = new ServiceTestCreateDialog(owner);
		}
		return dlg.create(startService);
	}

	/**
	 * Show this dialog and returns the created service tests, or null if canceled.
	 * 
	 * @return ServiceTest or null
	 */
	public ServiceTest[] create(boolean startService) {
		setTitles(startService);
		// OK starts disabled; checkOkButton enables it once the service editor holds a name.
		setOkButtonEnabled(false);
		ServiceTest[] result = null;
		// The service list is refilled on each call, so deployments added to the project since the
		// last use appear in it.
		fillComboBox();
		createAlsoCheckBox.setSelected(true);
		// Only a return value of 1 counts as confirmation; any other value returns null.
		if (showDialog() == 1) {
			try {
				// When the box is ticked, both tests are built whatever the mode, with start at
				// index 0 and stop at index 1, so only the second one gets the timeout option.
				if (createAlsoCheckBox.isSelected()) {
					result = new ServiceTest[2];
					result[0] = ((ServiceTest) TypeFactory.getInstance().getType("startservice").newInstance());
					fillServiceTest(result[0], true);
					result[1] = ((ServiceTest) TypeFactory.getInstance().getType("stopservice").newInstance());
					fillServiceTest(result[1], false);
				} else {
					result = new ServiceTest[1];
					if (startService) {
						result[0] = ((ServiceTest) TypeFactory.getInstance().getType("startservice").newInstance());
						fillServiceTest(result[0], true);
					} else {
						result[0] = ((ServiceTest) TypeFactory.getInstance().getType("stopservice").newInstance());
						fillServiceTest(result[0], false);
					}
				}
			} catch (Exception e) {
				// Failures are only printed, so the caller may get null or an array that still has
				// null entries, because the array is assigned before the instances are created.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The service name is always written; user, password and host are written only when non-empty,
	 * and the port whenever the spinner has content, for example the default 8080 as "8080".
	 */
	private void fillServiceTest(ServiceTest serviceTest, boolean startService) {
		// setting mandatory options
		serviceTest.setOption("service.test.service", (String) serviceBoxModel.getSelectedItem());
		// optional option, write only if set
		if (!userField.getText().isEmpty()) {
			serviceTest.setOption("service.test.username", userField.getText());
		}
		if (!String.valueOf(passwordField.getPassword()).isEmpty()) {
			serviceTest.setOption("service.test.password", String.valueOf(passwordField.getPassword()));
		}
		if (!hostField.getText().isEmpty()) {
			serviceTest.setOption("service.test.host", hostField.getText());
		}
		if (portField.getContent() != null) {
			serviceTest.setOption("service.test.port", String.valueOf(portField.getContent()));
		}
		// save service type into ServiceTest
		serviceTest.setServiceType((String) serviceTypeComboBox.getSelectedItem());
		if (!startService) {
			// Only stop tests carry the timeout; the spinner's default of -1 is written as the
			// string "-1".
			serviceTest.setOption("service.test.stop.timeout", String.valueOf(timeoutSpinner.getValue()));
		}
	}

	/**
	 * Start mode sets the checkbox text here because removeTimeout keeps the existing box; stop
	 * mode gets its text from the new box that addTimeout creates.
	 */
	private void setTitles(boolean startService) {
		if (startService) {
			setTitle("Create a Start Service Test");
			setInternalTitle("Create a Start Service Test");
			setSubtitle("Please enter the parameters for the new test");
			createAlsoCheckBox.setText("Create also a Stop Test for the selected service");
			removeTimeout();
		} else {
			setTitle("Create a Stop Service Test");
			setInternalTitle("Create a Stop Service Test");
			setSubtitle("Please enter the parameters for the new test");
			addTimeout();
		}
	}

	/**
	 * Removes only the label and spinner, so the checkbox remains the last row.
	 */
	private void removeTimeout() {
		if (timeoutVisible) {
			remove(timeoutLabel);
			remove(timeoutSpinner);
			timeoutVisible = false;
		}
	}

	/**
	 * The checkbox is removed first and then re-created after the timeout row so that it stays
	 * last; the insets and weight are reset because c still holds the values from the previous
	 * add.
	 */
	private void addTimeout() {
		if (!timeoutVisible) {
			remove(createAlsoCheckBox);
			c.insets = new Insets(3, 11, 1, 7);
			c.weightx = 1;

			add(timeoutLabel, c);
			add(timeoutSpinner, c);
			addAlsoCheckBox("Create also a Start Test for the selected service");
			timeoutVisible = true;
		}
	}

	/**
	 * initLayout must run first because every add method uses c; the call order gives the rows
	 * from top to bottom.
	 */
	private void createGui() {
		c = initLayout();

		addServiceType();
		addServiceComboBox();
		addHost();
		addPort();
		addUser();
		addPassword();
		addAlsoCheckBox("");
		addFocusOnServiceComboBox();

	}

	private GridBagConstraints initLayout() {
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 0;
		c.weightx = 1;
		c.insets = new Insets(3, 11, 1, 7);
		return c;
	}

	/**
	 * The type list is fixed at three entries in a sorted model, with the xUML service selected by
	 * default.
	 */
	private void addServiceType() {
		JLabel serviceTypeLabel = new JLabel("Service Type");
		c.insets = new Insets(5, 11, 1, 7);
		add(serviceTypeLabel, c);

		this.serviceTypeBoxModel = new SortedComboBoxModel<String>();
		serviceTypeBoxModel.add("E2E xUML Service");
		serviceTypeBoxModel.add("E2E Node.js Service");
		serviceTypeBoxModel.add("E2E Java Service");
		this.serviceTypeComboBox = new JComboBox<String>(serviceTypeBoxModel);
		serviceTypeComboBox.setSelectedItem("E2E xUML Service");
		// Fields get a smaller left inset and a larger bottom inset than their labels, which
		// groups each label with the field below it.
		c.insets = new Insets(2, 10, 5, 7);
		add(serviceTypeComboBox, c);
	}

	private void addServiceComboBox() {
		JLabel serviceLabel = new JLabel("E2E Service");
		add(serviceLabel, c);

		new Properties("ch.e2e.swing.swing");
		this.serviceBoxModel = new SortedComboBoxModel<String>();
		this.serviceComboBox = new JComboBox<String>(this.serviceBoxModel);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2, 10, 5, 7);
		// Editable so that names not found among the deployments can be typed in; the document
		// listener tracks typed text, and the item listener tracks selections from the list.
		serviceComboBox.setEditable(true);
		ComboBoxEditor editor = serviceComboBox.getEditor();
		// The document listener is attached only when the editor component is a JTextField;
		// otherwise only item changes update the OK button.
		if (editor.getEditorComponent() instanceof JTextField) {

			((JTextField) editor.getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(DocumentEvent e) {
					checkOkButton();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					checkOkButton();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					checkOkButton();
				}

			});
		}

		serviceComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				checkOkButton();
			}
		});

		add(serviceComboBox, c);

	}

	private void addHost() {
		JLabel hostLabel = new JLabel("Host");
		c.insets = new Insets(3, 11, 1, 7);
		c.weightx = 1;
		add(hostLabel, c);

		c.insets = new Insets(2, 10, 5, 7);
		this.hostField = new InputTextField("localhost");
		add(hostField, c);
	}

	private void addPort() {
		JLabel portLabel = new JLabel("Port");
		c.insets = new Insets(3, 11, 1, 7);
		c.weightx = 1;
		add(portLabel, c);

		c.insets = new Insets(2, 10, 5, 7);
		// The port is limited to 1 to 65535 and defaults to 8080.
		SpinnerNumberModel inputModel = new SpinnerNumberModel(8080, 1, 65535, 1);
		this.portField = new IntegerSpinner(inputModel);
		this.portField.setContent(8080);
		add(portField, c);
	}

	private void addUser() {
		JLabel nameLabel = new JLabel("User");
		c.insets = new Insets(3, 11, 1, 7);
		c.weightx = 1;
		add(nameLabel, c);

		c.insets = new Insets(2, 10, 5, 7);
		this.userField = new InputTextField();
		add(userField, c);
	}

	private void addPassword() {
		JLabel passwordLabel = new JLabel("Password");
		c.insets = new Insets(5, 11, 1, 7);
		add(passwordLabel, c);

		this.passwordField = new InputPasswordField();
		c.insets = new Insets(2, 10, 5, 7);
		add(passwordField, c);

	}

	private void addAlsoCheckBox(String text) {
		// Creates a new, already selected box on each call and replaces the field reference, so
		// any earlier box must already have been removed from the layout.
		createAlsoCheckBox = new InputCheckBox(text, true);
		add(createAlsoCheckBox, c);
	}

	private void addFocusOnServiceComboBox() {
		// Moves focus to the service combo box when the window opens, since the service name is
		// the only input required to enable OK.
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				serviceComboBox.requestFocus();
			};
		});
	}

	private void fillComboBox() {
		serviceBoxModel.clear();
		// Reads every UML document in the current project folder; only those with a descriptor add
		// deployment names.
		UmlDocument[] umlDocuments = new UmlDocumentFactory(new UmlDocumentCompilerSettings(new File(E2EBuilderProject.getProjectFolderName()))).getAllDocuments();
		ArrayList<String> deployments = new ArrayList<String>();
		for (UmlDocument umlDocument : umlDocuments) {
			if (umlDocument.hasDescriptor()) {
				ArrayList<Deployment> allDeployments = umlDocument.getDescriptor().getAllDeployments();
				for (Deployment deployment : allDeployments) {
					deployments.add(deployment.getName());
				}
			}
		}
		// The names are handed over as collected, including any that repeat across documents, and
		// are sorted by the model.
		serviceBoxModel.addAll(deployments);
	}

	/**
	 * Enables the OK button only if a service name has been entered
	 */
	private void checkOkButton() {
		// Reads the editor's item rather than the selection, so text that has been typed but not
		// yet committed already counts; null or empty text disables OK.
		String item = (String) serviceComboBox.getEditor().getItem();
		setOkButtonEnabled(item != null && !item.isEmpty());
	}

}
