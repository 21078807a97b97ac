/*
 * Runnable that TreeNavigator queues with invokeLater. It expands the tree down to a path, selects
 * the path, then scrolls it into view.
 */
package com.solsavo.gui.navigator;

import java.util.Objects;

import javax.swing.tree.TreePath;

final class RevealPathTask implements Runnable {
  private TreePath path;
  private TreeNavigator navigator;

  RevealPathTask(TreeNavigator navigator, TreePath treepath) {
    this.path = treepath;
    Objects.requireNonNull(navigator);
    this.navigator = navigator;
  }

  @Override
  public final void run() {
    navigator.tree.makeVisible(path);
    navigator.tree.setSelectionPath(path);
    navigator.tree.scrollPathToVisible(path);
  }
}
