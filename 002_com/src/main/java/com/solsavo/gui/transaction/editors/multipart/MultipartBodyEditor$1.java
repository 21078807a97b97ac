/*
 * A JTreeTable that fits its columns to their contents on every layout pass, before the standard
 * layout runs; the editor passed in must not be null.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

/**
 * Class to override the doLayout method
 */
class MultipartBodyEditor$1 extends JTreeTable {
  final MultipartBodyEditor this$0;

  MultipartBodyEditor$1(MultipartBodyEditor editor, TreeTableModel model) {
    super(model);
    Objects.requireNonNull(editor);
    this.this$0 = editor;
  }

  @Override
  public void doLayout() {
    TableUtils.autoSizeColumns(this);
    super.doLayout();
  }
}
