package com.solsavo.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Abstraction for the model behind a tree navigator, and the means of looking some information
 * up in the tree.
 */
public interface TreeSource<T> extends ListenerRegistrar<T> {

  /**
   * Returns the model for use in the tree.
   */
  TreeModel getModel();

  /**
   * Returns the path to this object. May be null if the object does not appear in the tree.
   */
  TreePath findPath(T item);

}
