package ch.e2e.swing;

import ch.e2e.resource.Properties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog: a header with the internal title, the subtitle and the logo, the subclass's own
 * components below it (add, remove and setLayout act on that area), and OK and Cancel at the bottom.
 */
public class ModalDialog extends JDialog
{
	private final JLabel internalTitleLabel = new JLabel();

	private final JLabel subtitleLabel = new JLabel();

	private final JButton okButton;

	/** The subclass's area; null while JDialog's constructor runs. */
	private JPanel content;

	private int result;

	/**
	 * @param border
	 *            the empty border in pixels around the subclass's area
	 */
	public ModalDialog(Frame owner, String title, String internalTitle, String subtitle, Icon logo, int border, boolean resizable)
	{
		super(owner, title, true);
		Properties texts = new Properties("ch.e2e.swing.swing");
		internalTitleLabel.setFont(internalTitleLabel.getFont().deriveFont(Font.BOLD));
		setInternalTitle(internalTitle);
		setSubtitle(subtitle);
		JPanel titles = new JPanel(new BorderLayout());
		titles.add(internalTitleLabel, BorderLayout.NORTH);
		titles.add(subtitleLabel, BorderLayout.SOUTH);
		JPanel header = new JPanel(new BorderLayout(10, 0));
		header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		header.add(titles, BorderLayout.CENTER);
		header.add(new JLabel(logo), BorderLayout.EAST);
		okButton = new JButton(texts.getProperty("ModalDialog.ok"));
		okButton.addActionListener(e -> close(1));
		JButton cancelButton = new JButton(texts.getProperty("ModalDialog.cancel"));
		cancelButton.addActionListener(e -> close(0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		content = new JPanel();
		content.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
		getContentPane().add(content, BorderLayout.CENTER);
		setResizable(resizable);
	}

	private void close(int result)
	{
		this.result = result;
		setVisible(false);
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return 1 when it was closed with OK, else 0
	 */
	public int showDialog()
	{
		result = 0;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return result;
	}

	public void setOkButtonEnabled(boolean enabled)
	{
		okButton.setEnabled(enabled);
	}

	public void setInternalTitle(String internalTitle)
	{
		internalTitleLabel.setText(internalTitle);
	}

	public void setSubtitle(String subtitle)
	{
		subtitleLabel.setText(subtitle);
	}

	@Override
	public void add(Component component, Object constraints)
	{
		if (content == null)
		{
			super.add(component, constraints);
		}
		else
		{
			content.add(component, constraints);
		}
	}

	@Override
	public void remove(Component component)
	{
		content.remove(component);
	}

	@Override
	public void setLayout(LayoutManager layout)
	{
		if (content == null)
		{
			super.setLayout(layout);
		}
		else
		{
			content.setLayout(layout);
		}
	}
}
