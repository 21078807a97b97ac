/*
 * A tree table that sizes its columns to their content on every layout pass.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

public class AutoSizeTreeTable extends JTreeTable {

	final GeneralPanel generalPanel;

	AutoSizeTreeTable(final GeneralPanel tmFormViewer, final TreeTableModel2 treeTableModel) {
		super(treeTableModel);
		this.generalPanel = tmFormViewer;
	}

	@Override
	public void doLayout() {
		// The widths are set before the base layout runs, so that layout uses them.
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	}
}
