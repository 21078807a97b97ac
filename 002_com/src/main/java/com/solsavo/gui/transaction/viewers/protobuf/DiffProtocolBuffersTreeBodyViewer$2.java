/*
 * A second diff tree table for the protobuf tree viewer that also sizes its columns to their
 * content on every layout.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.utils.TableUtils;

class DiffProtocolBuffersTreeBodyViewer$2 extends DiffJTreeTable {

	final ProtobufTreeBodyViewer owner;

	DiffProtocolBuffersTreeBodyViewer$2(ProtobufTreeBodyViewer viewer, TreeTableModel model) {
		super(model);
		owner = viewer;
	}

	@Override
	public void doLayout() {
		// Columns are sized before the standard layout pass, which then works with those widths.
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	}

}
