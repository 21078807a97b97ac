/*
 * Tree table that keeps a reference to its JsonRpcViewer and calls TableUtils.autoSizeColumns
 * before every layout pass.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

class JsonRpcTreeTable extends JTreeTable
{
	final JsonRpcViewer viewer;

	JsonRpcTreeTable( JsonRpcViewer viewer, TreeTableModel model) {
		super(model);
		this.viewer = viewer;
	}

	@Override
    public void doLayout()
	{
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	}
}
