/*
 * Builds the modal dialog for entering a registered name and license key. The two text fields are
 * package-visible so that RegisterActionListener can read them when Register is pressed, while
 * Cancel and the Escape key both dispose the dialog without saving. Register is the default
 * button, so pressing Enter in either field submits the form. The dialog is sized to its contents
 * and placed 20 pixels right of and below its owner.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * RegisterFrame allows the user to enter their license key for the software.
 * 
 */
public class RegisterFrame extends JDialog
{
   /**
    * Read by RegisterActionListener, which is why these fields are not private.
    */
   final JTextField tName;
   final JTextField tSerial;
   private final JButton bRegister;
   private final JButton bCancel;

   public RegisterFrame(Frame owner)
   {
      // Modal, so setVisible(true) blocks the caller until the dialog is disposed.
      super(owner, true);
      this.setTitle(BundleUtils.getString(Strings_.HELP_REGISTERCHARLES));
      tName = new JTextField(20);
      tSerial = new JTextField(20);
      bRegister = new JButton("Register");
      bCancel = new JButton("Cancel");
      UIUtils.styleTextField(tName);
      UIUtils.styleTextField(tSerial);

      Container contentPane = getContentPane();

      contentPane.setLayout(FormUtils.createFillLayout());

      JPanel data = new JPanel(FormUtils.createFormLayout("ins 0", null, false, false));

      contentPane.add(FormUtils.createWideTextArea("Thank you for purchasing a license for Charles. Please enter the details from your confirmation email.", 350), "grow, span, gapbottom u");

      data.add(new JLabel("Registered Name:"));
      data.add(tName);

      data.add(new JLabel("License Key:"));
      data.add(tSerial);

      contentPane.add(data, "gapbottom u");
      contentPane.add(bCancel, "tag cancel,split 2");
      contentPane.add(bRegister, "tag ok");

      bCancel.addActionListener(new DisposeDialogListener(this));
      bRegister.addActionListener(new RegisterActionListener(this));

      // Packed before the location is set, so the size comes from the laid-out components.
      pack();
      setResizable(false);

      // With no owner, as in main, the dialog keeps its default position.
      if (owner != null)
      {
         Point p = new Point(owner.getLocation());
         p.translate(20, 20);
         setLocation(p);
      }
      
      this.getRootPane().setDefaultButton(bRegister);
      KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
      // This input map is used because it handles Escape while focus is in either text field or on
      // a button.
      InputMap imap = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      imap.put(escape, "escape");
      this.getRootPane().getActionMap().put("escape", new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            RegisterFrame.this.dispose();
         }
      });
   }

   public static void main(String[] args)
   {
      // Opens the dialog on its own without an owner window.
      new RegisterFrame(null).setVisible(true);
   }
}
