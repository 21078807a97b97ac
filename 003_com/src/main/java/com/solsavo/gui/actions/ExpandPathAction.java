/*
 * Swing action labelled "Expand All" that, when fired, passes each of a fixed set of tree paths to
 * TreeExpansionUtils with expansion turned on.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpansionUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExpandPathAction extends AbstractAction {

	private final JTree tree;
	private final TreePath[] paths;

	/**
	 * Uses the paths selected when the action is built, not those selected when it fires.
	 */
	public ExpandPathAction(JTree tree) {
		this(tree, tree.getSelectionPaths());
	}

	public ExpandPathAction(JTree tree, TreePath[] paths) {
		super("Expand All");
		this.tree = tree;
		this.paths = paths;
	}

	public void actionPerformed(ActionEvent e) {
		TreePath[] paths = this.paths;
		for (TreePath path : paths) {
			TreeExpansionUtils.applyExpansion(tree, path, true);
		}
	}

	/**
	 * Returns true at the first path whose last node the tree's model does not call a leaf; an
	 * empty array gives false.
	 */
	public static boolean hasNonLeafPath(JTree tree, TreePath[] paths) {
		for (TreePath path : paths) {
			Object n = path.getLastPathComponent();
			if (!tree.getModel().isLeaf(n)) return true;
		}
		return false;
	}

}
