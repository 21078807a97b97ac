/*
 * Modal dialog that collects a registered name and a license key. The text fields are
 * package-visible so RegisterButtonListener can read them. Register is the default button, so
 * Enter triggers it, and Escape disposes the dialog just as Cancel does. The layout is built
 * before pack sizes the dialog, and when there is a parent the dialog is placed 20 pixels right of
 * and below the parent's corner.
 */
package com.solsavo.gui.frames;

import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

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
	final JTextField tName;
	final JTextField tSerial;
	private final JButton bRegister;
	private final JButton bCancel;
	public RegisterFrame(Frame parent) {
		// Passing true makes the dialog modal, so setVisible blocks its caller until the dialog is
		// disposed.
		super(parent, true);
		setTitle(com.solsavo.BICS.Mhcs.brRC(
				Strings_.HELP_REGISTERCHARLES));
		tName = new JTextField(20);
		tSerial = new JTextField(20);
		bRegister = new JButton("Register"); 
		bCancel = new JButton("Cancel"); 

		UIUtils.brRC(tName);
		UIUtils.brRC(tSerial);

		Container contentPane = getContentPane();
		contentPane.setLayout(FormUtils.BXQY());

		JPanel fieldsPanel = new JPanel(FormUtils.gKaQ("ins 0"));

		contentPane.add(FormUtils
				.brRC(
						"Thank you for purchasing a license for Charles. Please enter the details from your confirmation email.",
						350),
				"grow, span, gapbottom u");
		fieldsPanel.add(new JLabel("Registered Name:")); 
		fieldsPanel.add(tName);
		fieldsPanel.add(new JLabel("License Key:")); 
		fieldsPanel.add(tSerial);
		contentPane.add(fieldsPanel, "gapbottom u");
		contentPane.add(bCancel, "tag cancel,split 2");
		contentPane.add(bRegister, "tag ok");
		bCancel.addActionListener(new CancelRegisterListener(this));
		bRegister.addActionListener(new RegisterButtonListener(this));
		pack();
		setResizable(false);
		if (parent != null) {
			Point p = new Point(parent.getLocation());
			p.translate(20, 20);
			setLocation(p);
		}
		getRootPane().setDefaultButton(bRegister);
		// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work
		// whichever field has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke("ESCAPE"), "escape");
		getRootPane().getActionMap().put("escape",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
	}
	/**
	 * Opens the dialog with no parent, which skips the positioning step.
	 */
	public static void main(String[] args) {
		new RegisterFrame(null).setVisible(true);
	}
}
