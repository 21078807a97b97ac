/*
 * Runnable posted to the event thread by TreeNavigator.reveal that expands a path's ancestors,
 * makes the path the only selection and scrolls to it.
 */
package com.solsavo.gui.navigator;

import javax.swing.tree.TreePath;

final class ExpandAndSelectTask implements Runnable {
	private TreeNavigator navigator;
	private TreePath path;

	ExpandAndSelectTask(TreeNavigator navigator, TreePath path) {
		this.navigator = navigator;
		this.path = path;
	}

	public final void run() {
		navigator.tree.makeVisible(path);
		navigator.tree.setSelectionPath(path);
		navigator.tree.scrollPathToVisible(path);
	}
}
