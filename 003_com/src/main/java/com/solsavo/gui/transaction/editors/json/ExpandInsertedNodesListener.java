/*
 * Keeps freshly inserted JSON nodes visible. When the model reports an insertion, the path of the
 * parent that gained children is expanded on the event thread; every other model event is ignored.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.JTreeTable;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class ExpandInsertedNodesListener implements TreeModelListener {

	private JTreeTable	treeTable;

	ExpandInsertedNodesListener(JTreeTable treeTable) {
		this.treeTable = treeTable;
	}

	@Override
	public final void treeStructureChanged(TreeModelEvent e) {
	}
	
	@Override
	public final void treeNodesRemoved(TreeModelEvent e) {
	}
	
	@Override
	public final void treeNodesInserted(TreeModelEvent e) {
		final TreePath path = new TreePath(e.getPath());
		// Deferred so the expansion runs after the tree has handled the insertion event.
		SwingUtilities.invokeLater(new ExpandPathTask(treeTable, path));
	}
	
	@Override
	public final void treeNodesChanged(TreeModelEvent e) {
	}
}
