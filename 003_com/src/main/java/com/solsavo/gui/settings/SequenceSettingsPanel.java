/*
 * Settings page for the sequence view with three controls: auto scroll, regex filtering and a row
 * limit. The constructor reads all three from UserInterfaceConfiguration. save writes them back,
 * with an empty row-limit field stored as 0.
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
    private final JTextField maxTransactions = new JTextField(5);

    public SequenceSettingsPanel() {
        super("Sequence");

        setLayout(FormUtils.createFixedWidthLayout(300));

        final UserInterfaceConfiguration cfg = ctx.getConfiguration().getUserInterfaceConfiguration();
        autoScroll.setSelected(cfg.isAutoScroll());
        filterRegex.setSelected(cfg.getBoolean("sequence.filterRegex"));
        // Zero or a negative stored limit shows as an empty field. For example, 0 gives "" and 500
        // gives "500".
        final int maxTrans = cfg.getInt("sequence.maxTransactions", 0);
        maxTransactions.setText(maxTrans > 0 ? "" + maxTrans : "");

        // If java.util.regex.Pattern cannot be loaded, the regex checkbox is disabled and cleared,
        // so a stored true is not shown.
        try {
            Class.forName("java.util.regex.Pattern");
        } catch (ClassNotFoundException e) {
            filterRegex.setEnabled(false);
            filterRegex.setSelected(false);
        }

        final JPanel panel = new JPanel(FormUtils.createInsetLayout());
        // "skip" leaves the label column empty so the checkboxes line up with the text field below
        // them.
        panel.add(autoScroll, "span, skip");
        panel.add(filterRegex, "span, skip");
        panel.add(new JLabel("Max rows:"));
        panel.add(maxTransactions, "width 100lp!");

        UIUtils.styleCheckBox(autoScroll);
        UIUtils.styleCheckBox(filterRegex);
        UIUtils.styleTextField(maxTransactions);

        add(panel);
    }

    @Override
    public boolean save() {
        final UserInterfaceConfiguration cfg = ctx.getConfiguration().getUserInterfaceConfiguration();
        cfg.setAutoScroll(autoScroll.isSelected());
        cfg.setBoolean("sequence.filterRegex", filterRegex.isSelected());

        // An empty field stores 0. Text that does not parse, such as "abc", leaves the stored
        // limit unchanged. A parsed negative value such as "-5" is stored, and because it is not
        // above zero the field shows empty on the next load.
        if (maxTransactions.getText().length() > 0) {
            try {
                cfg.setInt("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
            } catch (NumberFormatException e) {
                // ok, ignore this
            }
        } else {
            cfg.setInt("sequence.maxTransactions", 0);
        }
        // Always reports success, even when the row limit was ignored.
        return true;
    }
}
