/*
 * Mirrors expand and collapse events from one tree onto another. Each event path is translated
 * through TreeExpansions, by path mapping when reverse is set and by row otherwise.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class TreeExpansionSync implements TreeExpansionListener {
	private boolean reverse;
	private JTree sourceTree, targetTree;

	TreeExpansionSync(boolean reverse, JTree sourceTree, JTree targetTree) {
		this.reverse = reverse;
		this.sourceTree = sourceTree;
		this.targetTree = targetTree;
	}

	@Override
	public final void treeExpanded(TreeExpansionEvent event) {
		TreePath targetPath = reverse ? TreeExpansions.mapPath(event.getPath(), sourceTree, targetTree) :
			TreeExpansions.mapPathByRow(event.getPath(), sourceTree, targetTree);
		// A null mapping leaves the target tree unchanged.
		if (targetPath != null) {
			targetTree.expandPath(targetPath);
		}
	}

	@Override
	public final void treeCollapsed(TreeExpansionEvent event) {
		TreePath targetPath = reverse ? TreeExpansions.mapPath(event.getPath(), sourceTree, targetTree) :
			TreeExpansions.mapPathByRow(event.getPath(), sourceTree, targetTree);
		if (targetPath != null) {
			targetTree.collapsePath(targetPath);
		}
	}
}
