/*
 * A JOptionPane that, when given a BooleanCallback, adds a "Don't show this again" check box to
 * the dialog it creates and attaches a DialogWindowListener to that dialog. Without a callback it
 * behaves like a plain option pane. The static helpers build a pane, show it in a centred dialog,
 * dispose the dialog and turn the chosen value into an option index. Messages are wrapped at 50
 * characters per line.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.WindowCentering;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ExtendedJOptionPane
 * Add "Don't Show This Again" check box to the JOptionPane.
 */
public class ExtendedJOptionPane extends JOptionPane {

  /**
   * Null means no check box is added and no window listener is attached.
   */
  final BooleanCallback callback;
  /**
   * Created with every pane but only placed in the dialog when a callback is present.
   */
  final JCheckBox dontShowAgain = new JCheckBox("Don't show this again");

  public ExtendedJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue, BooleanCallback callback) {
    super(message, messageType, optionType, icon, options, initialValue);
    this.callback = callback;
  }

  /**
   * Both createDialog overloads decorate, so either path to a dialog gets the check box.
   */
  @Override
  public JDialog createDialog(String title) {
    JDialog dialog = super.createDialog(title);
    decorateDialog(dialog);
    return dialog;
  }

  @Override
  public JDialog createDialog(Component parentComponent, String title) {
    JDialog dialog = super.createDialog(parentComponent, title);
    decorateDialog(dialog);
    return dialog;
  }

  private void decorateDialog(JDialog d) {
    if (callback != null) {
      JPanel centeringPane = new JPanel();
      centeringPane.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
      centeringPane.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
      centeringPane.add(dontShowAgain);
      UIUtils.styleCheckBox(dontShowAgain);

      // Inserting at v-1 puts the panel just before the pane's last child; on an empty pane v-1 is
      // -1, which Container.add treats as append.
      int v = super.getComponentCount();
      GridBagConstraints gridBagConstraints = null;
      // Constraints are built only for a GridBagLayout: column 1, the next free row, stretched
      // horizontally; any other layout gets null constraints.
      if (super.getLayout() instanceof GridBagLayout) {
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      }
      super.add(centeringPane, gridBagConstraints, v-1);
      
      // Repacking after the insert lets the dialog grow to fit the new row.
      d.pack();
      d.addWindowListener(new DialogWindowListener(this));
    }
  }

  /**
   * The dialog is shown and then disposed before the value is read, so the result reflects the
   * user's final choice or the closing of the dialog.
   */
  public static int showOptionDialog(Component parentComponent, final Object message, final String title, int optionType, int messageType, final Icon icon, final Object[] options, final Object initialValue, BooleanCallback booleanCallback) {
    ExtendedJOptionPane pane = new ExtendedJOptionPane(message, messageType, optionType, icon, options, initialValue, booleanCallback);
    pane.setInitialValue(initialValue);
    pane.setComponentOrientation((parentComponent == null ? ExtendedJOptionPane.getRootFrame() : parentComponent).getComponentOrientation());

    JDialog dialog = pane.createDialog(parentComponent, title);

    pane.selectInitialValue();
    WindowCentering.centerWindow(dialog);
    dialog.setVisible(true);

    dialog.dispose();

    Object selectedValue = pane.getValue();

    // With no options, an Integer value such as OK_OPTION is returned as is; with options, the
    // index of the equal option is returned, e.g. {"Yes","No"} with "No" gives 1; any other case
    // gives CLOSED_OPTION.
    if (selectedValue == null)
      return CLOSED_OPTION;
    if (options == null) {
      if (selectedValue instanceof Integer) {
        return ((Integer) selectedValue).intValue();
      }
      return CLOSED_OPTION;
    }
    int counter = 0;
    for (int maxCounter = options.length; counter < maxCounter; counter++) {
      if (options[counter].equals(selectedValue)) {
        return counter;
      }
    }
    return CLOSED_OPTION;
  }

  public static int showOptionDialog(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType, final Icon icon, final Object[] options, final Object initialValue) {
    return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue, null);
  }

  public static void showMessage(final Component parentComponent, final Object message, final String title, final int messageType) {
    showMessage(parentComponent, message, title, messageType, null);
  }

  public static void showMessage(final Component parentComponent, final Object message, final String title, final int messageType, final BooleanCallback booleanCallback) {
    showMessageInternal(parentComponent, message, title, messageType, booleanCallback);
  }

  /**
   * Uses DEFAULT_OPTION with no icon, options or initial value, and drops the result.
   */
  private static void showMessageInternal(final Component parentComponent, final Object message, final String title, final int messageType, final BooleanCallback booleanCallback) {
    showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, null, null, booleanCallback);
  }

  public static int showConfirm(final Component parentComponent, final Object message, final String title) {
    return showConfirm(parentComponent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  public static int showConfirm(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType)  {
    return showConfirmInternal(parentComponent, message, title, optionType, messageType);
  }

  /**
   * Passes no callback, so confirm dialogs never show the check box.
   */
  private static int showConfirmInternal(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType) {
    return showOptionDialog(parentComponent, message, title, optionType, messageType, null, null, null);
  }

  /**
   * Replaces the JOptionPane default of Integer.MAX_VALUE, so longer string messages are broken
   * across lines.
   */
  @Override
  public int getMaxCharactersPerLineCount() {
    return 50;
  }

}
