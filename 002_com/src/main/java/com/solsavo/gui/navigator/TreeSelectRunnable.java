/*
 * Selects one path on the event thread, as queued by AbstractNavigator.selectItem.
 */
package com.solsavo.gui.navigator;

import java.util.Objects;

import javax.swing.tree.TreePath;

final class TreeSelectRunnable implements Runnable {
      
  private TreePath   path;
  private AbstractNavigator navigator;
  
  TreeSelectRunnable(AbstractNavigator navigator, TreePath path) {
    this.path = path;
    this.navigator = Objects.requireNonNull(navigator);
  }
  
  @Override
  public final void run() {           
    navigator.tree.makeVisible(path);  // changes tree layout
    // makeVisible runs first so that every ancestor is expanded and the path has a row to select
    // and scroll to.
    navigator.tree.setSelectionPath(path);
    navigator.tree.scrollPathToVisible(path);
  }
  
}
