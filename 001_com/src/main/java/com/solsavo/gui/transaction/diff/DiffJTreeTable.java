/*
 * Tree table that paints each row's background by the diff kind its node has in the
 * DiffTreeTableModel, reusing the DiffLineCellRenderer colors and their darker shades for selected
 * rows. The constructor also clears a client property on the inner tree through prepareStyle.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DiffJTreeTable extends JTreeTable {

  public DiffJTreeTable(TreeTableModel2 treeTableModel) {
    super(treeTableModel);
    prepareStyle();
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    Component component = super.prepareRenderer(renderer, row, column);

    // Color the row by the diff kind of its node
    boolean isSelected = false;

    // While printing, rows are painted as unselected, so selection colors never reach the
    // printout.
    if (!this.isPaintingForPrint()) {
      if (isRowSelected(row)) {
        isSelected = true;
      }
    }

    // What node does this row correspond to?
    var node = this.nodeForRow(row);
    // The model must be a DiffTreeTableModel; any other TreeTableModel2 makes this cast throw.
    var treeTableModel = (DiffTreeTableModel) this.getTreeTableModel();
    int kind = treeTableModel.getKind(node);

    switch (kind) {
      case 1:
        if (isSelected) {
          component.setBackground(DiffLineCellRenderer.addedSelectedColor);
        } else {
          component.setBackground(DiffLineCellRenderer.addedColor);
        }
        break;
      case 2:
        if (isSelected) {
          component.setBackground(DiffLineCellRenderer.removedSelectedColor);
        } else {
          component.setBackground(DiffLineCellRenderer.removedColor);
        }
        break;
      case 3:
        if (isSelected) {
          component.setBackground(DiffLineCellRenderer.changedSelectedColor);
        } else {
          component.setBackground(DiffLineCellRenderer.changedColor);
        }
        break;
      // Kind 99 marks ancestors of a change, so a collapsed parent still shows that something
      // below it differs; once expanded, its children carry the colors instead.
      case 99:
        // Ancestor of a change: only highlighted while collapsed
        if (tree.isExpanded(row)) {
          if (isSelected) {
            component.setBackground(UIManager.getColor("Table.selectionBackground"));
          } else {
            component.setBackground(UIManager.getColor("Table.background"));
          }
        } else {
          component.setBackground(DiffLineCellRenderer.changedColor.brighter());
        }

        break;
      // Every branch sets a background because the renderer component is reused across rows and
      // would otherwise keep the previous row's color.
      default:
        if (isSelected) {
          component.setBackground(UIManager.getColor("Table.selectionBackground"));
        } else {
          component.setBackground(UIManager.getColor("Table.background"));
        }
    }

    return component;
  }

  public void prepareStyle() {
    // Putting null removes whatever value the tree held under this key.
    this.getTree().putClientProperty("Quaqua.Tree.style", null);
  }

}
