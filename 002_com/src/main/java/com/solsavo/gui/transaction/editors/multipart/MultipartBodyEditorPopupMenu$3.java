/*
 * Deletes every part whose row was selected when the popup menu was prepared.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.lib.MultipartPart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$3 extends AbstractAction {
  final int[] val$selectedRows;
  final EditableMultipartTreeTableModel val$model;
  final MultipartBodyEditorPopupMenu this$0;

  MultipartBodyEditorPopupMenu$3(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, EditableMultipartTreeTableModel model) {
    super(name);
    this.val$selectedRows = selectedRows;
    this.val$model = model;
    Objects.requireNonNull(menu);
    this.this$0 = menu;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    int[] array;
    int i = (array = this.val$selectedRows).length;
    // Rows are handled in snapshot order, and every row's part is read from column 0 before
    // any deletion in this method runs.
    MultipartPart[] parts = new MultipartPart[i];
    for (int j = 0; j < i; j++) {
      int row = array[j];
      // Column 0 of each row holds the part node itself.
      parts[j] = (MultipartPart)this.this$0.table.getValueAt(row, 0);
    }
    // Deleting by part rather than by row matters: with rows {1, 3} selected, removing the part at
    // row 1 shifts the other to row 2, but its captured reference still finds it.
    for (MultipartPart part : parts) {
      this.val$model.deletePart(part);
    }
  }
}
