package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

public class DiffCharlesTreeCellRenderer extends CharlesTreeCellRenderer {

  @Override
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {

    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

    // This runs after the super call so the icon it set is cleared again, leaving hole rows
    // (DiffHole) drawn without an icon.
    if (value instanceof DiffHole) {
      this.setIcon(null);
    }

    return this;
  }

}
