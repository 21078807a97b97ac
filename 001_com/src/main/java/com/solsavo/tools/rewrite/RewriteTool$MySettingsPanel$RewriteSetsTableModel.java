package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

class RewriteTool$MySettingsPanel$RewriteSetsTableModel extends AbstractRowsTableModel<RewriteSet> {

	private static final long serialVersionUID = 1L;

	RewriteTool$MySettingsPanel$RewriteSetsTableModel(RewriteTool$MySettingsPanel settingsPanel, List<RewriteSet> rewriteSets) {
		// The rows are copies made by set.copy(), not the sets from the given list. The list is
		// presized to the number of sets.
		super(new ArrayList<RewriteSet>(rewriteSets.size()));
		for (final RewriteSet set : rewriteSets) {
			this.rows.add(set.copy());
		}
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	public RewriteSet getSetAt(int idx) {
		return rows.get(idx);
	}

	@Override
	public Object getValueAt(int row, int col) {
		var set = rows.get(row);
		switch (col) {
		case 0:
			if (set.isActive()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		case 1:
			return set.getName();
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object obj, int row, int col) {
		var set = rows.get(row);
		if (col == 0) {
			set.setActive((Boolean) obj);
		}
	}

	@Override
	public String getColumnName(int col) {
		// The active check box column has no header text.
		return col == 1 ? "Name" : "";
	}

	@Override
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		default:
			return null;
		}
	}

	@Override
	public RewriteSet newRow() {
		var set = new RewriteSet();
		set.setActive(true);
		// A new set starts active with a placeholder name.
		set.setName("Untitled Set");
		return set;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return true;
		return false;
	}
}
