/*
 * Reveal source that supplies a tree model and maps an object to its path.
 */
package com.solsavo.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface TreeRevealSource<T> extends RevealSource<T> {
	TreePath getPath(final T object);

	TreeModel getTreeModel();
}
