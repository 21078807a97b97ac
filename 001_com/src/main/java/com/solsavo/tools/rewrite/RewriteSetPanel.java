/*
 * Edits one RewriteSet through three parts: a name field, a table of host location patterns and a
 * table of rules. Name edits go to RewriteSetNameListener as they are typed. The rules table model
 * is built over the set's own rule list, and the hosts and name are written back only when save()
 * runs. editRule opens a modal sub-dialog for a single rule and registers a RulesTableUpdater,
 * which is given the row index and rule, for its changes.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Container;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;

class RewriteSetPanel extends SettingsPanel {

	/**
	 * The set being edited; save() writes the name and a rebuilt hosts configuration into it.
	 */
	private final RewriteSet set;
	final JTextField nameField = new JTextField();
	private final LocationsTableHelper hostsTable;
	final RewriteRulesTableModel rulesTableModel;

	RewriteSetPanel(RewriteSet set) {
		super("Rewrite Set");

		this.set = set;

		// name field
		nameField.setText(set.getName());
		UIUtils.styleTextField(nameField);
		// The listener receives both this panel and the set, so name changes are reported while
		// typing rather than waiting for save().
		nameField.getDocument().addDocumentListener(new RewriteSetNameListener(this, set));

		// rules
		rulesTableModel = new RewriteRulesTableModel(this, set.getRules());
		var rulesTable = new AddRemoveUpDownTableHelper<>(rulesTableModel);
		((JTable) rulesTable.getTable()).setShowGrid(false);
		((JTable) rulesTable.getTable()).setRowSelectionAllowed(true);
		((JTable) rulesTable.getTable()).getColumnModel().getColumn(0).setMaxWidth(30);
		((JTable) rulesTable.getTable()).getColumnModel().getColumn(1).setMaxWidth(60);
		rulesTable.setRowListener(new RuleTableListener(this));

		// Components stack in the order they are added: the name row, then the hosts table, then
		// the rules table.
		setLayout(FormUtils.createWideLayout());
		add(new JLabel("Name:"), "label, split 2, gapbottom u");
		add(nameField, "grow, gapbottom u");

		// The hosts table starts from the set's current location patterns; save() reads its rows
		// back.
		hostsTable = new LocationsTableHelper(set.getHosts().getLocationPatterns());
		hostsTable.attachTo(this, "grow");

		rulesTable.attachTo(this, "grow");
	}

	final void editRule(RewriteRule rule, int index) {
		var rulePanel = new RewriteRulePanel();
		rulePanel.setRule(rule);

		// The dialog is parented to this panel and titled for a single rule; the RulesTableUpdater
		// receives the row index and the rule so it knows which row the edit belongs to.
		var settingsDialog = SettingsDialog.SubSettingsDialog.create(this, "Rewrite Rule", rulePanel);
		settingsDialog.addChangeListener(new RulesTableUpdater(this, index, rule));
		// Modal is set before showDialog so the dialog is modal from the moment it appears.
		settingsDialog.setModal(true);
		settingsDialog.showDialog();
	}

	@Override
	public boolean save() {
		// Stopping any cell edit in progress commits the typed value to the hosts model, so
		// getRows below includes it.
		TableUtils.stopEditingRecursively((Container) hostsTable.getTable());

		set.setName(nameField.getText());
		// The set's hosts are replaced by a new LocationPatternConfiguration built from the table rows.
		set.setHosts(new LocationPatternConfiguration(hostsTable.getModel().getRows()));

		// Always reports success; nothing here rejects the input.
		return true;
	}

	static class RewriteRulesTableModel extends AbstractRowsTableModel<RewriteRule> {
		RewriteRulesTableModel(@NonNull RewriteSetPanel rewriteSetPanel, List rules) {
			super(rules);
		}

		@Override
		public int getColumnCount() {
			// Three columns: active check box, type label and action description.
			return 3;
		}

		public RewriteRule getRuleAt(int idx) {
			return rows.get(idx);
		}

		@Override
		public Object getValueAt(int row, int col) {
			var rule = rows.get(row);
			// Column 1 shows getActionLabel under the header "Type", and column 2 shows
			// describeTransform under the header "Action"; any other column gives null.
			switch (col) {
			case 0:
				if (rule.isActive()) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			case 1:
				return rule.getActionLabel();
			case 2:
				return rule.describeTransform();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object obj, int row, int col) {
			var rule = rows.get(row);
			switch (col) {
			case 0:
				// Only the check box column is written back; the value is cast to Boolean, so a
				// non-Boolean value throws.
				rule.setActive((Boolean) obj);
				break;
			default:
				break;
			}
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 1:
				return "Type";
			case 2:
				return "Action";
			default:
				// Column 0, the check box, has no header text.
				return "";
			}
		}

		@Override
		public Class<?> getColumnClass(int col) {
			switch (col) {
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			default:
				return null;
			}
		}

		@Override
		public RewriteRule newRow() {
			RewriteRule rule = new RewriteRule();
			rule.setActive(true);
			rule.setRequestRule(true);
			return rule;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the active check box is edited in place; the other columns change through
			// editRule.
			if (col == 0) return true;
			return false;
		}
	}
}
