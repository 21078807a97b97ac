package com.solsavo.tools.breakpoints;

import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeSource;

final class SequenceNavigator extends TreeNavigator<Breakpoint> {

   SequenceNavigator(TreeSource<Breakpoint> registry) {
      super(registry, Breakpoint.class);
      // 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so only one breakpoint is selected at a
      // time.
      this.tree.getSelectionModel().setSelectionMode(1);
      this.tree.setCellRenderer(new BreakpointsTreeCellRenderer());
   }
}
