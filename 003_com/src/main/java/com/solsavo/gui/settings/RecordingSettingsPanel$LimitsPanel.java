package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Page for the recording size limit, the transaction count limit and the WebSocket message count
 * limit.
 */
class RecordingSettingsPanel$LimitsPanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    final JCheckBox cbLimit = new JCheckBox("Limit recording history");
    /**
     * True when a transaction limit was already active at load; preSave only warns when the limit
     * is switched on in this session.
     */
    private boolean initialLimit = false;
    final JCheckBox cbLimitMessages = new JCheckBox("Limit WebSocket transaction history");
    private boolean initialLimitMessages = false;
    private final JTextField fLimit = new JTextField(4);
    final JTextField fMaxTransactions = new JTextField(4);
    final JTextField fMaxMessages = new JTextField(4);

    RecordingSettingsPanel$LimitsPanel(RecordingSettingsPanel outer) {
        super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_NAME));
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_HELP));

        this.cbLimit.addItemListener(new RecordingTransactionsLimitListener(this));
        // Set the starting enabled state here, because the item listener only reacts to later
        // changes of the checkbox.
        this.fMaxTransactions.setEnabled(this.cbLimit.isSelected());
        this.cbLimitMessages.addItemListener(new RecordingMessagesLimitListener(this));
        this.fMaxMessages.setEnabled(this.cbLimitMessages.isSelected());
        JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
        panel.add(new JLabel("Recording size limit (MB):"));
        panel.add(this.fLimit);
        panel.add(this.cbLimit, "span,align left");
        panel.add(new EnableAwareJLabel("Max requests:", this.fMaxTransactions));
        panel.add(this.fMaxTransactions);
        panel.add(this.cbLimitMessages, "span,align left");
        panel.add(new EnableAwareJLabel("Max messages:", this.fMaxMessages));
        panel.add(this.fMaxMessages);

        // pushy 0 keeps this form from taking extra vertical space.
        this.add(panel, "pushy 0");
        UIUtils.styleTextField(this.fLimit);
        UIUtils.styleCheckBox(this.cbLimit);
        UIUtils.styleTextField(this.fMaxTransactions);
        UIUtils.styleCheckBox(this.cbLimitMessages);
        UIUtils.styleTextField(this.fMaxMessages);
    }

    @Override
    public boolean preSave() throws SettingsException {
        // A transaction limit must be positive, because 0 is what export stores for no limit.
        if (this.cbLimit.isSelected()) {
            // An empty field gets the same message as a value of zero or less.
            if (this.fMaxTransactions.getText().length() <= 0) {
                throw new SettingsException("Max Requests", "Value must be greater than 0.");
            }
            if (this.prefToInt("Max Requests", this.fMaxTransactions.getText()) <= 0) {
                throw new SettingsException("Max Requests", "Value must be greater than 0.");
            }
            // The warning appears only when the limit is newly turned on and the
            // recording.limit.transactions preference is not set; the dialog listener gets the
            // outcome.
            if (!this.initialLimit && !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("recording.limit.transactions")) {
                ExtendedJOptionPane.showMessage(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1, new RecordingTransactionsLimitDialogListener(this));
            }
        }
        // The size limit is parsed here only as a check; export writes the actual value.
        this.prefToInt("Recording Size Limit", this.fLimit.getText());
        // Unlike requests, a message limit of 0 is allowed, since -1 is the no-limit value.
        if (this.cbLimitMessages.isSelected()) {
            if (this.fMaxMessages.getText().length() <= 0) {
                throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
            }
            if (this.prefToInt("Max WebSocket Messages", this.fMaxMessages.getText()) < 0) {
                throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
            }
            // The same warning rule as for transactions, using the recording.limit.messages
            // preference.
            if (!this.initialLimitMessages && !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("recording.limit.messages")) {
                ExtendedJOptionPane.showMessage(this, "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1, new RecordingMessagesLimitDialogListener(this));
            }
        }
        return true;
    }

    /**
     * Export relies on preSave having checked the text first.
     */
    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        recordingConfiguration.setLimit(this.prefToIntSafe(this.fLimit.getText()));
        // Unticked, or ticked with an empty field, stores 0, which means no transaction limit.
        if (this.cbLimit.isSelected() && this.fMaxTransactions.getText().length() > 0)
            recordingConfiguration.setMaxTransactions(this.prefToIntSafe(this.fMaxTransactions.getText()));
        else
            recordingConfiguration.setMaxTransactions(0);

        // -1 means no WebSocket message limit
        if (this.cbLimitMessages.isSelected() && this.fMaxMessages.getText().length() > 0)
            recordingConfiguration.setMaxWebSocketMessages(this.prefToIntSafe(this.fMaxMessages.getText()));
        else
            recordingConfiguration.setMaxWebSocketMessages(-1);
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        // On load, any message count of 0 or more counts as limited, but transactions count only
        // when above 0. For example, messages 0 shows ticked with "0", while transactions 0 shows
        // unticked and blank.
        this.initialLimitMessages = recordingConfiguration.getMaxWebSocketMessages() >= 0;
        this.cbLimitMessages.setSelected(this.initialLimitMessages);
        // Left blank when unlimited, so -1 never appears in the field.
        this.fMaxMessages.setText(this.initialLimitMessages ? String.valueOf(recordingConfiguration.getMaxWebSocketMessages()) : "");
        this.fLimit.setText(String.valueOf(recordingConfiguration.getLimit()));
        this.initialLimit = recordingConfiguration.getMaxTransactions() > 0;
        this.cbLimit.setSelected(this.initialLimit);
        this.fMaxTransactions.setText(this.initialLimit ? String.valueOf(recordingConfiguration.getMaxTransactions()) : "");
    }
}
