/*
 * Settings panel for the sequence view: auto scroll, whether the filter uses regular expressions,
 * and a maximum row count. It reads and writes these values through the user interface
 * configuration, using the keys "sequence.filterRegex" and "sequence.maxTransactions" for the last
 * two.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SequenceSettingsPanel extends SettingsPanel {
    private final JCheckBox autoScroll = new JCheckBox("Auto scroll");
    private final JCheckBox filterRegex = new JCheckBox("Filter uses regex");
    /**
     * An empty field stands for the stored value 0.
     */
    private final JTextField maxTransactions = new JTextField(5);

    public SequenceSettingsPanel() {
        super("Sequence");

        setLayout(FormUtils.createFixedWidthLayout(300));

        final UserInterfaceConfiguration sequenceSettings = ctx.getConfiguration().getUserInterfaceConfiguration();
        autoScroll.setSelected(sequenceSettings.isAutoScroll());
        filterRegex.setSelected(sequenceSettings.getBoolean("sequence.filterRegex"));
        // Defaults to 0 when the key is absent; any value of 0 or below shows as an empty field,
        // for example -3 gives "".
        int maxTx = sequenceSettings.getInt("sequence.maxTransactions", 0);
        maxTransactions.setText(maxTx > 0 ? String.valueOf(maxTx) : "");

        // disable regex option if java.util.regex is not available
        try {
            Class.forName("java.util.regex.Pattern");
        } catch (ClassNotFoundException e) {
            filterRegex.setEnabled(false);
            // Deselected as well as disabled, so save() then stores false.
            filterRegex.setSelected(false);
        }

        final JPanel checkboxPanel = new JPanel(FormUtils.createCenteredLayout());
        // "skip" leaves the first cell empty, so the checkboxes line up with the text field column
        // that follows the "Max rows:" label.
        checkboxPanel.add(autoScroll, "span, skip");
        checkboxPanel.add(filterRegex, "span, skip");
        checkboxPanel.add(new JLabel("Max rows:"));
        checkboxPanel.add(maxTransactions, "width 100lp!");

        UIUtils.styleCheckBox(autoScroll);
        UIUtils.styleCheckBox(filterRegex);
        UIUtils.styleTextField(maxTransactions);

        add(checkboxPanel);
    }

    @Override
    public boolean save() {
        final UserInterfaceConfiguration sequenceSettings = ctx.getConfiguration().getUserInterfaceConfiguration();
        sequenceSettings.setAutoScroll(autoScroll.isSelected());
        sequenceSettings.setBoolean("sequence.filterRegex", filterRegex.isSelected());
        // The length check does not trim. Text such as "  " or "12x" fails to parse and leaves the
        // stored value unchanged, "-5" is stored and shows as empty next time, and "" stores 0.
        if (maxTransactions.getText().length() > 0) {
            try {
                sequenceSettings.setInt("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
            } catch (NumberFormatException e) {
                // ignore
            }
        } else {
            sequenceSettings.setInt("sequence.maxTransactions", 0);
        }
        // Returns true even when the row count could not be parsed.
        return true;
    }
}
