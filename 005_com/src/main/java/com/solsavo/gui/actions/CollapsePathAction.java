/*
 * Swing action labelled Collapse All that collapses each stored tree path through TreeUtils when
 * performed.
 */
package com.solsavo.gui.actions;

import com.solsavo.gui.utils.TreeUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class CollapsePathAction extends AbstractAction {

	private final JTree tree;
	private final TreePath[] paths;
	
	/**
	 * Captures the selection at construction, so later selection changes do not alter which paths
	 * collapse.
	 */
	public CollapsePathAction(JTree tree) {
		this(tree, tree.getSelectionPaths());
	}
	public CollapsePathAction(JTree tree, TreePath[] paths) {
		super("Collapse All");
		this.tree = tree;
		this.paths = paths;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (TreePath path : paths) {
			TreeUtils.setExpanded(tree, path, false);
		}
	}

}
