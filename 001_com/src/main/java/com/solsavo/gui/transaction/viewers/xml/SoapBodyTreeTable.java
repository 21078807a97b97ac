/*
 * Tree table kept with its owning viewer that auto-sizes its columns through TableUtils on each
 * layout pass.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

class SoapBodyTreeTable extends JTreeTable {
	
	final SoapViewer outer;

	SoapBodyTreeTable(SoapViewer owner, TreeTableModel2 treetablemodel) {
		super(treetablemodel);
		outer = owner;
	}

	@Override
	public void doLayout() {
		// Sizing runs before the superclass layout, so that layout works from the adjusted column
		// widths.
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	}
}
