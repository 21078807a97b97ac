/*
 * Swing action labelled Expand All that expands each path captured at construction, by default the
 * tree's selection at that moment.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class ExpandPathAction extends AbstractAction {

	private final JTree tree;
	private final TreePath[] paths;
	
	public ExpandPathAction(JTree tree) {
		this(tree, tree.getSelectionPaths());
	}
	public ExpandPathAction(JTree tree, TreePath[] paths) {
		super("Expand All");
		this.tree = tree;
		this.paths = paths;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (TreePath path : paths) {
			TreeUtils.setExpanded(tree, path, true);
		}
	}

	/**
	 * Returns true as soon as any path ends at a non-leaf node of the tree's model; all leaves, or
	 * an empty array, give false.
	 */
	public static boolean hasExpandablePaths(JTree tree, TreePath[] paths) {
		for (TreePath path : paths) {
			Object lastComponent = path.getLastPathComponent();
			if (!tree.getModel().isLeaf(lastComponent)) {
				return true;
			}
		}
		return false;
	}
	
}
