/*
 * Moves every selected part down one row as a block, leaving parts already packed at the bottom in
 * place.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.lib.MultipartPart;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$5 extends AbstractAction {
  final int[] val$selectedRows;
  final EditableMultipartTreeTableModel val$model;
  final MultipartBodyEditorPopupMenu this$0;

  MultipartBodyEditorPopupMenu$5(MultipartBodyEditorPopupMenu menu, String name, int[] selectedRows, EditableMultipartTreeTableModel model) {
    super(name);
    this.val$selectedRows = selectedRows;
    this.val$model = model;
    Objects.requireNonNull(menu);
    this.this$0 = menu;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // i is the number of unselected rows, and the j-th sorted row moves only while it is below row
    // j + i. With 5 rows and {1, 4} selected, i is 3: row 4 stays and row 1 moves to 2.
    int i = this.this$0.table.getRowCount() - this.val$selectedRows.length;
    Arrays.sort(this.val$selectedRows);
    for (int j = this.val$selectedRows.length - 1; j >= 0; j--) {
      int k;
      if ((k = this.val$selectedRows[j]) < j + i)
        this.val$model.moveDown(k, (MultipartPart)this.this$0.table.getValueAt(k, 0));
    }
  }
}
