package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Settings page for one rewrite set, holding a name field, a host locations table and an ordered
 * rules table. The name is pushed out as it is typed, but the hosts are written back only by save.
 */
class RewriteSetPanel extends SettingsPanel {

	private final RewriteSet set;
	final JTextField nameField = new JTextField();
	private final LocationsTableHelper hostsTable;
	final RewriteSetPanel$RewriteRulesTableModel rulesTableModel;

	RewriteSetPanel(RewriteSet set) {
		super("Rewrite Set");

		this.set = set;

		// name field
		nameField.setText(set.getName());
		UIUtils.styleTextField(nameField);
		// A document listener reports every keystroke, so RewriteSetNameListener sees name edits
		// before save runs.
		nameField.getDocument().addDocumentListener(new RewriteSetNameListener(this, set));

		// rules
		rulesTableModel = new RewriteSetPanel$RewriteRulesTableModel(this, set.getRules());
		var rulesTable = new AddRemoveUpDownTableHelper<>(rulesTableModel);
		((JTable) rulesTable.getTable()).setShowGrid(false);
		((JTable) rulesTable.getTable()).setRowSelectionAllowed(true);
		((JTable) rulesTable.getTable()).getColumnModel().getColumn(0).setMaxWidth(30);
		((JTable) rulesTable.getTable()).getColumnModel().getColumn(1).setMaxWidth(60);
		rulesTable.setRowListener(new RuleTableListener(this));

		setLayout(FormUtils.createWideLayout());
		add(new JLabel("Name:"), "label, split 2, gapbottom u");
		add(nameField, "grow, gapbottom u");

		hostsTable = new LocationsTableHelper(set.getHosts().getLocationPatterns());
		hostsTable.attachTo(this, "grow");

		rulesTable.attachTo(this, "grow");
	}

	final void editRule(RewriteRule rule, int index) {
		var rulePanel = new RewriteRulePanel();
		rulePanel.setRule(rule);

		var settingsDialog = SettingsDialog.SubSettingsDialog.create(this, "Rewrite Rule", rulePanel);
		// RulesTableUpdater gets the row index and rule so it can refresh that row when the dialog
		// reports a change.
		settingsDialog.addChangeListener(new RulesTableUpdater(this, index, rule));
		settingsDialog.setModal(true);
		settingsDialog.showDialog();
	}

	@Override
	public boolean save() {
		// Finish any cell edit still open first, or the value being typed in a hosts cell would be
		// missing from the rows copied below.
		TableUtils.stopEditingRecursively((Container) hostsTable.getTable());

		set.setName(nameField.getText());
		// The set's hosts are replaced by a new LocationPatternConfiguration built from the table rows.
		set.setHosts(new LocationPatternConfiguration(hostsTable.getModel().getRows()));

		return true;
	}
}
