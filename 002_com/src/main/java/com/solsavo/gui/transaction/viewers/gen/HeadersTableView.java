/*
 * Editor state over a headers table that turns a search hit's character range into a cell
 * selection. Each row is read in order, with its cells walked left to right, to build a running
 * character position.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.view.BaseEditorState;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;

class HeadersTableView extends BaseEditorState {
  private final @NonNull JTable table;

  HeadersTableView(@NonNull TransactionRecord x, TransactionSide side, @NonNull JTable table) {
    super(x, side, table);
    this.table = table;
  }

  @Override
  public final void selectMatch(@NonNull SearchHit match) {
    // Example with cells "Host" and "a.com": the first spans 0 to 4, then position becomes 6, and
    // the second spans 6 to 11.
    int position = 0;
    // Focus is requested first so the selection made below shows as active.
    table.requestFocusInWindow();
    TableModel model = table.getModel();
    boolean found = false;
    for (int row = 0; row < model.getRowCount(); row++) {
      for (int column = 0; column < model.getColumnCount(); column++) {
        Object value;
        // Each non-empty cell counts as its text followed by two separator characters
        int end = position + ((value = model.getValueAt(row, column)) == null ? 0 : value.toString().length());
        // The first selected cell is the first whose end passes the hit start; later cells stay
        // selected while their start is at or before the hit end. In the example, a hit from 7 to
        // 9 selects only the "a.com" cell, since the next start, 13, is past 9.
        if (!found && end > match.getStart() || found && position <= match.getEnd()) {
          // The first selected cell replaces the selection, and later ones extend it.
          table.changeSelection(row, column, false, found);
          found = true;
        }
        position = end;
        // The two extra characters are added after every cell once any text has come before,
        // including after empty cells.
        if (end > 0)
          position += 2;
      }
    }
  }
}
