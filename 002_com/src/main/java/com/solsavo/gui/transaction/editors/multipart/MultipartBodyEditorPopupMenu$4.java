/*
 * Moves every selected part up one row as a block, leaving parts already packed at the top in
 * place.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.lib.MultipartPart;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$4 extends AbstractAction {
  final int[] val$selectedRows;
  final EditableMultipartTreeTableModel val$model;
  final MultipartBodyEditorPopupMenu this$0;

  MultipartBodyEditorPopupMenu$4(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, EditableMultipartTreeTableModel model) {
    super(name);
    this.val$selectedRows = selectedRows;
    this.val$model = model;
    Objects.requireNonNull(menu);
    this.this$0 = menu;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Sorting in place also reorders the array shared with the other actions from the same menu.
    Arrays.sort(this.val$selectedRows);
    for (int i = 0; i < this.val$selectedRows.length; i++) {
      int j;
      // The i-th sorted row can only rise if it sits below row i: for {0, 1, 4}, rows 0 and 1 stay
      // and row 4 moves to 3.
      if ((j = this.val$selectedRows[i]) > i)
        this.val$model.moveUp(j, (MultipartPart)this.this$0.table.getValueAt(j, 0));
    }
  }
}
