/*
 * Runnable that expands one stored tree path in a tree table. It is queued to run after a node
 * insertion.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.JTreeTable;

import javax.swing.tree.TreePath;

final class ExpandPathTask implements Runnable  {
	
	private JTreeTable treeTable;
	private TreePath path;
	
	ExpandPathTask(JTreeTable treeTable, TreePath path) {
		this.treeTable = treeTable;
		this.path = path;
	}
	
	@Override
	public final void run() {
		treeTable.getTree().expandPath(path);
	}
}
