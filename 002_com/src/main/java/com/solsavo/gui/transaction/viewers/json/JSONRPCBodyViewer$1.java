/*
 * Tree table that keeps a reference to its JSONRPCBodyViewer owner, which is checked as non-null
 * before it is stored, and sizes its columns to their contents before each standard layout pass.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

/** Tree table that adjusts its columns before each layout. */
class JSONRPCBodyViewer$1 extends JTreeTable {
	final JSONRPCBodyViewer owner;
	
	JSONRPCBodyViewer$1(final JSONRPCBodyViewer owner, final TreeTableModel model) {
		super(model);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void doLayout() {
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	}
}
