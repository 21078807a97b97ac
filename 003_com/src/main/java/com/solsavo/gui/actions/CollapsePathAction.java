/*
 * Swing action labelled "Collapse All" that, when fired, passes each of a fixed set of tree paths
 * to TreeExpansionUtils with expansion turned off.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeExpansionUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CollapsePathAction extends AbstractAction {

	private final JTree tree;
	private final TreePath[] paths;

	/**
	 * Uses the paths selected when the action is built, so later selection changes do not alter
	 * its targets.
	 */
	public CollapsePathAction(JTree tree) {
		this(tree, tree.getSelectionPaths());
	}

	public CollapsePathAction(JTree tree, TreePath[] paths) {
		super("Collapse All");
		this.tree = tree;
		this.paths = paths;
	}

	public void actionPerformed(ActionEvent e) {
		TreePath[] paths = this.paths;
		for (TreePath path : paths) {
			TreeExpansionUtils.applyExpansion(tree, path, false);
		}
	}

}
