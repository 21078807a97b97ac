/*
 * Tree navigator over breakpoints from a TreeSource, limited to single selection and drawn with
 * BreakpointsTreeCellRenderer.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeSource;

import javax.swing.tree.TreeSelectionModel;

final class SequenceNavigator extends TreeNavigator<Breakpoint> {

   SequenceNavigator(TreeSource<Breakpoint> registry) {
      super(registry, Breakpoint.class);
      // Only one breakpoint is selected at a time.
      this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      this.tree.setCellRenderer(new BreakpointsTreeCellRenderer());
   }
}
