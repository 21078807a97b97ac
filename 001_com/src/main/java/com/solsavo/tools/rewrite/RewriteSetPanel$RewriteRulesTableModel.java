package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Column 0 is the active flag and the only editable cell, column 1 is the type label and column 2
 * is the transform description.
 */
class RewriteSetPanel$RewriteRulesTableModel extends AbstractRowsTableModel<RewriteRule> {
	RewriteSetPanel$RewriteRulesTableModel(@NonNull RewriteSetPanel rewriteSetPanel, List rules) {
		super(rules);
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	public RewriteRule getRuleAt(int idx) {
		return rows.get(idx);
	}

	@Override
	public Object getValueAt(int row, int col) {
		var rule = rows.get(row);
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
			// Only column 0 is editable, so this cast always receives a Boolean; writes to other
			// columns are ignored.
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
			// The checkbox column has no header text.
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
		// A new rule starts active with its request flag set.
		RewriteRule rule = new RewriteRule();
		rule.setActive(true);
		rule.setRequestRule(true);
		return rule;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return true;
		return false;
	}
}
