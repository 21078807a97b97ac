/*
 * Change source that supplies a tree model and the path of an item, or null when the item has no
 * path.
 */
package com.solsavo.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface TreeNavigatorSource<T> extends ChangeSource<T> {

  TreePath getTreePath(T object);
  
  TreeModel getTreeModel();

}
