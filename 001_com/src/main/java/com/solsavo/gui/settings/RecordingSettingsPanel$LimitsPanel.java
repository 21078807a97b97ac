/*
 * Page for the recording size limit and optional caps on stored requests and WebSocket messages.
 * Loading a configuration fills the fields and remembers whether each cap was on; preSave checks
 * the caps and shows a warning when a cap is newly switched on; exporting writes the fields back,
 * using sentinel values for caps that are off. Item listeners on the two checkboxes keep each
 * cap's field enabled only while its box is checked.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

class RecordingSettingsPanel$LimitsPanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel
{
  /**
   * Package access lets LimitsMaxTransactionsToggleListener read this box when it toggles
   * fMaxTransactions.
   */
  final JCheckBox cbLimit = new JCheckBox("Limit recording history");
  /**
   * True when the last applied configuration had a request cap; preSave warns only while this is
   * false.
   */
  private  boolean initialLimit = false;
  final JCheckBox cbLimitMessages = new JCheckBox("Limit WebSocket transaction history");
  /**
   * Same role as initialLimit, for the WebSocket message cap.
   */
  private  boolean initialLimitMessages = false;
  private final JTextField fLimit = new JTextField(4);
  final JTextField fMaxTransactions = new JTextField(4);
  final JTextField fMaxMessages = new JTextField(4);
  
  RecordingSettingsPanel$LimitsPanel(RecordingSettingsPanel recordingSettingsPanel)
  {
    super(recordingSettingsPanel, BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_NAME));
    this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_HELP));

    cbLimit.addItemListener(new LimitsMaxTransactionsToggleListener(this, recordingSettingsPanel));
    // Item listeners fire only on a change of state, so each field's starting state is set here;
    // both boxes begin unchecked, leaving both fields disabled.
    fMaxTransactions.setEnabled(cbLimit.isSelected());
    cbLimitMessages.addItemListener(new LimitsEnableListener(this, recordingSettingsPanel));
    fMaxMessages.setEnabled(cbLimitMessages.isSelected());
    
    // Two columns, labels then a growing field; the checkbox rows use span so they cross both
    // columns.
    JPanel limitsPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
    limitsPanel.add(new JLabel("Recording size limit (MB):"));
    limitsPanel.add(fLimit);
    limitsPanel.add(cbLimit, "span,align left");
    limitsPanel.add(new EnableAwareJLabel("Max requests:", fMaxTransactions));
    limitsPanel.add(fMaxTransactions);
    limitsPanel.add(cbLimitMessages, "span,align left");
    limitsPanel.add(new EnableAwareJLabel("Max messages:", fMaxMessages));
    limitsPanel.add(fMaxMessages);
    add(limitsPanel, "pushy 0");
    
    UIUtils.styleTextField(fLimit);
    UIUtils.styleCheckBox(cbLimit);
    UIUtils.styleTextField(fMaxTransactions);
    UIUtils.styleCheckBox(cbLimitMessages);
    UIUtils.styleTextField(fMaxMessages);
  }
  
  @Override
  public boolean preSave() throws SettingsException
  {
    // The request cap must be positive: with the box checked, an empty field or text that
    // prefToInt turns into 0 or less stops the save, while 500 passes.
    if (cbLimit.isSelected())
    {
      if (fMaxTransactions.getText().length() > 0)
      {
        if (prefToInt("Max Requests", fMaxTransactions.getText()) <= 0) {
          throw new SettingsException("Max Requests", "Value must be greater than 0.");
        }
      } else {
        throw new SettingsException("Max Requests", "Value must be greater than 0.");
      }
      
      
      // Warns only when the cap was off at the last load and the warning under this key has not
      // been dismissed, so raising an existing cap shows no dialog.
      if (!initialLimit && !CharlesContext.getInstance().getConfiguration().getPreferences().isWarningDismissed("recording.limit.transactions"))
      {
        ExtendedJOptionPane.showMessage(this, 
                                        "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", 
                                        "Recording Limits", JOptionPane.INFORMATION_MESSAGE, 
                                        new RecordingLimitListener(this));
      }
    }
    
    // The converted size is not kept; export reads the field again through prefToIntSafe.
    prefToInt("Recording Size Limit", fLimit.getText());
    
    // The message cap accepts 0, unlike the request cap, because export marks an off message cap
    // with -1 rather than 0.
    if (cbLimitMessages.isSelected())
    {
      if (fMaxMessages.getText().length() > 0)
      {
        if (prefToInt("Max WebSocket Messages", fMaxMessages.getText()) < 0) {
          throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
        }
      } else {
        throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
      }
      
      
      // Same warning rule as for requests, checked under the message key.
      if (!initialLimitMessages && !CharlesContext.getInstance().getConfiguration().getPreferences().isWarningDismissed("recording.limit.messages"))
      {
        ExtendedJOptionPane.showMessage(this, 
                                        "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", 
                                        "Recording Limits", JOptionPane.INFORMATION_MESSAGE, 
                                        new RecordingMessagesLimitListener(this));
      }
    }
    
    
    // Reached only when no check above threw.
    return true;
  }


  protected void internalExportToConfiguration(@NonNull RecordingConfiguration u)
  {
    // The size limit is stored whatever state the two checkboxes are in.
    u.setLimit(prefToIntSafe(fLimit.getText()));

    // Both conditions are needed: an unchecked box, or a checked box with an empty field, stores
    // 0, which internalApplyConfiguration reads back as no request cap.
    if ((cbLimit.isSelected()) && (fMaxTransactions.getText().length() > 0)) {
      u.setMaxTransactions(prefToIntSafe(fMaxTransactions.getText()));
    } else {
      u.setMaxTransactions(0);
    }
    
    if ((cbLimitMessages.isSelected()) && (fMaxMessages.getText().length() > 0)) {
      u.setMaxWebSocketMessages(prefToIntSafe(fMaxMessages.getText()));
    } else {
      // -1 turns the WebSocket message limit off
      u.setMaxWebSocketMessages(-1);
    }
  }
  
  protected void internalApplyConfiguration(@NonNull RecordingConfiguration u)
  {
    // Example: a stored -1 leaves the box unchecked and the field blank, while a stored 0 checks
    // the box and shows 0.
    initialLimitMessages = u.getMaxWebSocketMessages() >= 0;
    cbLimitMessages.setSelected(initialLimitMessages);
    fMaxMessages.setText(initialLimitMessages ? String.valueOf(u.getMaxWebSocketMessages()) : "");
    
    fLimit.setText(String.valueOf(u.getLimit()));
    
    // A stored 0 or negative cap counts as off, giving an unchecked box and blank field; 250
    // checks the box and shows 250. setSelected fires the item listener on a change, which
    // re-enables or disables fMaxTransactions.
    initialLimit = u.getMaxTransactions() > 0;
    cbLimit.setSelected(initialLimit);
    fMaxTransactions.setText(initialLimit ? String.valueOf(u.getMaxTransactions()) : "");
  }
}
