/*
 * Shows the query string of the transaction's requested path as a table titled "Query String",
 * with sort order 70. canView only checks for a '?' in the path. createViewer repeats that check,
 * takes the text after the first '?', parses it with the charset from the given side's headers,
 * and wraps the table in a BaseEditorState. The same query is shown for either side.
 */
package com.solsavo.gui.transaction.viewers.urlencoded;

import com.solsavo.gui.lib.URLEncodedParserTableModel;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editor.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerState;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.lib.ContentTypes;

import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedQueryViewer extends AbstractTransactionViewer {
  public URLEncodedQueryViewer() {
    super(BaseEditorState.class);
  }

  @Override
  public final String getTitle() {
    return "Query String";
  }

  @Override
  public final int getSortOrder() {
    return 70;
  }

  @Override
  public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    return transaction.getFile() != null && transaction.getFile().indexOf('?') != -1;
  }

  @Override
  protected final ViewerState createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    if (transaction.getFile() != null && transaction.getFile().indexOf('?') != -1) {
      String file = transaction.getFile();
      // Everything after the first '?' is kept. For example, "/a?x=1&y=2" gives "x=1&y=2", and
      // "/a?" gives an empty query.
      String query = file.substring(file.indexOf('?') + 1);

      // The charset comes from the header fields of the side being viewed, even though the query
      // belongs to the request path.
      UrlEncodedParser parser = new UrlEncodedParser(query, ContentTypes.getCharset(transaction.getFields(side)));
      TableModel model = new URLEncodedParserTableModel(parser);

      // The table starts with a model built on an empty parser, and the parsed model is set after
      // the font and mouse listener are applied.
      MemoryJTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedQueryViewer.TABLE_COLUMN_STATES") {
        @Override
        protected void layoutColumns() {
          TableUtils.autoSizeColumns(this);
        }
      };

      applyCustomFont(table);
      table.addMouseListener(new CellDoubleClickListener(1, 0));
      table.setModel(model);
      return new BaseEditorState(transaction, side, table);
    }
    // Returned when the path is null or has no '?', matching canView.
    return null;
  }
}
