/*
 * Edits three sequence view settings: auto scroll, whether the filter uses a regex, and a row
 * limit. The constructor loads the values from the user interface configuration, and save writes
 * them back. A row limit of 0 stands for no limit and is shown as an empty field.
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
	private final JCheckBox autoScroll;
	private final JCheckBox filterRegex;
	private final JTextField maxTransactions;

	public SequenceSettingsPanel() {
		super("Sequence");

		autoScroll = new JCheckBox("Auto scroll");
		filterRegex = new JCheckBox("Filter uses regex");
		maxTransactions = new JTextField(5);

		setLayout(FormUtils.createFixedWidthLayout(300));

		final UserInterfaceConfiguration sequenceConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		autoScroll.setSelected(sequenceConfig.isSequenceAutoScroll());
		filterRegex.setSelected(sequenceConfig.getBoolean("sequence.filterRegex"));
		// Values of 0 or below show as empty; for example, a stored 500 shows "500", and 0 shows
		// "".
		final int max = sequenceConfig.getInt("sequence.maxTransactions", 0);
		maxTransactions.setText((max > 0 ? ("" + max) : ""));

		try {
			// Probes for the regex class by name. If it cannot be loaded, the option is disabled
			// and unticked, so save stores false.
			Class.forName("java.util.regex.Pattern");
		} catch (final ClassNotFoundException ex) {
			// Regex support unavailable, disable the regex config
			filterRegex.setEnabled(false);
			filterRegex.setSelected(false);
		}

		final JPanel form = new JPanel(FormUtils.createInsetLayout());
		// Skipping the label column puts the checkboxes in line with the text field below.
		form.add(autoScroll, "span, skip");
		form.add(filterRegex, "span, skip");
		form.add(new JLabel("Max rows:"));
		// Fixed width of 100 logical pixels.
		form.add(maxTransactions, "width 100lp!");

		UIUtils.styleCheckBox(autoScroll);
		UIUtils.styleCheckBox(filterRegex);
		UIUtils.styleTextField(maxTransactions);

		add(form);
	}

	@Override
	public boolean save() {
		final UserInterfaceConfiguration sequenceConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		sequenceConfig.setSequenceAutoScroll(autoScroll.isSelected());
		sequenceConfig.setBoolean("sequence.filterRegex", filterRegex.isSelected());

		// An empty field stores 0, which matches the load side showing 0 as empty. A non-numeric
		// entry such as "abc" is dropped and the previous value is kept, while "-5" is stored and
		// shows as empty next time.
		if (maxTransactions.getText().length() > 0) {
			try {
				final int m = Integer.parseInt(maxTransactions.getText());
				sequenceConfig.setInt("sequence.maxTransactions", m);
			} catch (final NumberFormatException ex) {
			}
		} else {
			sequenceConfig.setInt("sequence.maxTransactions", 0);
		}
		// Returns true even when the typed limit was rejected.
		return true;
	}
}
