/*
 * Mirrors expansions and collapses from a source tree onto a target tree, mapping each event's
 * path into the target through TreeExpander before expanding or collapsing it there.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * Keeps two JTrees synchronized by syncing expansions from one to the other.
 */
final class TreeExpansionSync implements TreeExpansionListener {

	/**
	 * True selects TreeExpander.mapPath and false selects mapRowPath, for both expand and collapse
	 * events.
	 */
	private boolean forwardMapping;

	private JTree sourceTree;

	private JTree targetTree;

	TreeExpansionSync(boolean forward, JTree sourceTree, JTree targetTree) {
		this.forwardMapping = forward;
		this.sourceTree = sourceTree;
		this.targetTree = targetTree;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent evt) {
		TreePath syncPath = forwardMapping ? TreeExpander.mapPath(evt.getPath(), sourceTree, targetTree)
				: TreeExpander.mapRowPath(evt.getPath(), sourceTree, targetTree);
		// A null mapping is skipped, leaving the target tree unchanged.
		if (syncPath != null) {
			targetTree.expandPath(syncPath);
		}
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent evt) {
		TreePath syncPath = forwardMapping ? TreeExpander.mapPath(evt.getPath(), sourceTree, targetTree)
				: TreeExpander.mapRowPath(evt.getPath(), sourceTree, targetTree);
		if (syncPath != null) {
			targetTree.collapsePath(syncPath);
		}
	}

}
