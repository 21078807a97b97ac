/*
 * Modal dialog that asks for a registered name and a license key. Register is the root pane's
 * default button, so Enter activates it, and LicenseActionListener handles it. Cancel disposes the
 * dialog through CloseDialogListener. Escape runs the "escape" action from RegisterFrame$3.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JButton;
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

   public RegisterFrame(final Frame owner) {
      // true makes the dialog modal, so setVisible(true) blocks input to the owner until the
      // dialog closes.
      super(owner, true);
      this.setTitle(BundleUtils.getString(Strings_.HELP_REGISTERCHARLES));
      this.tName = new JTextField(20);
      this.tSerial = new JTextField(20);
      this.bRegister = new JButton("Register");
      this.bCancel = new JButton("Cancel");
      UIUtils.styleTextField(this.tName);
      UIUtils.styleTextField(this.tSerial);
      Container contentPane;
      (contentPane = this.getContentPane()).setLayout(FormUtils.createFillLayout());
      JPanel panel = new JPanel(FormUtils.createFormLayout("ins 0", null, false, false));
      // The intro text is added straight to the content pane, above the form panel and the
      // buttons.
      contentPane.add(FormUtils.createWideTextArea("Thank you for purchasing a license for Charles. Please enter the details from your confirmation email.", 350), "grow, span, gapbottom u");
      panel.add(new JLabel("Registered Name:"));
      panel.add(this.tName);
      panel.add(new JLabel("License Key:"));
      panel.add(this.tSerial);
      contentPane.add(panel, "gapbottom u");
      contentPane.add(this.bCancel, "tag cancel,split 2");
      contentPane.add(this.bRegister, "tag ok");
      this.bCancel.addActionListener(new CloseDialogListener(this));
      this.bRegister.addActionListener(new LicenseActionListener(this));
      // pack sizes the dialog to its contents before resizing is turned off and the dialog is
      // positioned.
      this.pack();
      this.setResizable(false);
      if (owner != null) {
         Point location;
         (location = new Point(owner.getLocation())).translate(20, 20);
         this.setLocation(location);
      }

      this.getRootPane().setDefaultButton(this.bRegister);
      // Escape is mapped to the "escape" key, which the next line binds to RegisterFrame$3.
      this.getRootPane().getInputMap(1).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
      this.getRootPane().getActionMap().put("escape", new RegisterFrame$3(this));
   }

   /**
    * Shows the dialog on its own with no owner, so no offset is applied.
    */
   public static void main(final String[] args) {
      (new RegisterFrame((Frame)null)).setVisible(true);
   }
}
