/*
 * Builds the right-click menu for the multipart editor table. Each prepare adds actions to add a
 * text or file part and, when rows are selected, to delete or move them. The row actions share one
 * snapshot of the selection taken at that moment and reach the table through the table field.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.i18n.Translations;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditorPopupMenu extends TransactionViewerPopupMenu {
  final JTreeTable table;

  public MultipartBodyEditorPopupMenu(@NonNull TransactionRecord transaction, JTreeTable table) {
    super(transaction);
    this.table = table;
  }

  @Override
  protected void prepare(Component invoker, int x, int y) {
    // The cast requires the table to have been built on an EditableMultipartTreeTableModel.
    EditableMultipartTreeTableModel model = (EditableMultipartTreeTableModel)table.getTree().getModel();

    final int[] selectedRows = table.getSelectedRows();

    add(new MultipartBodyEditorPopupMenu$1(this, Translations.translate(Strings_.LABEL_ADDTEXTPART), model));
    add(new MultipartBodyEditorPopupMenu$2(this, Translations.translate(Strings_.LABEL_ADDFILEPART), model));

    if (selectedRows != null && selectedRows.length > 0) {
      add(new MultipartBodyEditorPopupMenu$3(this, Translations.translate(Strings_.LABEL_DELETEPART), selectedRows, model));
      add(new MultipartBodyEditorPopupMenu$4(this, Translations.translate(Strings_.LABEL_MOVEUP), selectedRows, model));
      add(new MultipartBodyEditorPopupMenu$5(this, Translations.translate(Strings_.LABEL_MOVEDOWN), selectedRows, model));
    }
  }
}
