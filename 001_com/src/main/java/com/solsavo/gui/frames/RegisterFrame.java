/*
 * Modal dialog that collects a registered name and license key, with Register and Cancel buttons
 * wired to their listeners. The text fields are package-visible so the register listener can read
 * them. Enter triggers Register and Escape disposes the dialog. When a parent is given, the dialog
 * opens 20 pixels right of and below it.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class RegisterFrame extends JDialog {
	final JTextField tName, tSerial;

	private final JButton bRegister, bCancel;

	public RegisterFrame(Frame parent) {
		// true makes the dialog modal, blocking input to the parent until it closes.
		super(parent, true);

		setTitle(BundleUtils.getString(Strings_.HELP_REGISTERCHARLES));

		JPanel panel;

		tName = new JTextField(20);
		tSerial = new JTextField(20);

		bRegister = new JButton("Register");
		bCancel = new JButton("Cancel");

		UIUtils.styleTextField(tName);
		UIUtils.styleTextField(tSerial);

		// {{ layout
		Container contentPane = getContentPane();
		contentPane.setLayout(FormUtils.createFillLayout());

		panel = new JPanel(FormUtils.createCenteredLayout("ins 0"));
		contentPane.add(FormUtils.createTextArea("Thank you for purchasing a license for Charles. Please enter the details from your confirmation email.", 350), "grow, span, gapbottom u");

		panel.add(new JLabel("Registered Name:"));
		panel.add(tName);

		panel.add(new JLabel("License Key:"));
		panel.add(tSerial);

		contentPane.add(panel, "gapbottom u");
		// The cancel and ok tags let the layout order the buttons by platform convention; split 2
		// puts both in one cell.
		contentPane.add(bCancel, "tag cancel,split 2");
		contentPane.add(bRegister, "tag ok");
		// }}

		// {{ listeners
		bCancel.addActionListener(new CancelRegisterListener(this));
		bRegister.addActionListener(new RegisterActionListener(this));
		// }}

		pack();
		// pack sizes the dialog to its content first, then resizing is turned off so that size
		// stays fixed.
		setResizable(false);

		// {{ offset from parent
		if (parent != null) {
			Point location = new Point(parent.getLocation());
			location.translate(20, 20);
			setLocation(location);
		}
		// }}

		// enter is default button, escape is cancel
		getRootPane().setDefaultButton(bRegister);
		// The binding sits on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape
		// works whichever field has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke("ESCAPE"), "escape");
		getRootPane().getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	public static void main(String[] args) {
		// Opens the dialog with no parent, so no offset is applied.
		new RegisterFrame(null).setVisible(true);
	}
}
