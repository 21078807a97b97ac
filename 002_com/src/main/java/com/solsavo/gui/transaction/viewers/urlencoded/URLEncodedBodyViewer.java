/*
 * Shows a form-encoded request or response body as a table titled "Form". canView accepts a side
 * only when it has header fields, a body, and a content type that UrlEncodedParser treats as form
 * encoded. createViewer decodes the body, parses it with the charset taken from the headers, and
 * wraps the resulting table in a BaseEditorState.
 */
package com.solsavo.gui.transaction.viewers.urlencoded;

import com.solsavo.gui.lib.URLEncodedParserTableModel;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editor.BaseEditorState;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerState;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypes;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyViewer extends AbstractTransactionViewer {
  public URLEncodedBodyViewer() {
    super(BaseEditorState.class);
  }

  @Override
  public final TransactionViewer.ViewerContentType getContentType() {
    return TransactionViewer.ViewerContentType.URL_ENCODED;
  }

  @Override
  public final String getTitle() {
    return "Form";
  }

  @Override
  public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    Fields fields;

    // Returns false when there are no header fields or no body, before the content type is
    // checked.
    return (fields = transaction.getFields(side)) != null && hasBody(transaction, side) ? UrlEncodedParser.isFormEncoded(fields) : false;
  }

  @Override
  protected final ViewerState createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    Fields fields = transaction.getFields(side);

    // Gets the body as returned by getDecodedBody; the null check below covers the case where
    // there is none.
    byte[] body = getDecodedBody(transaction, side);
    if (body != null) {
      // The bytes become text through the platform default charset, and the header charset is
      // passed to the parser separately.
      UrlEncodedParser parser = new UrlEncodedParser(new String(body), ContentTypes.getCharset(fields));

      // The table starts with a model built on an empty parser, and the real model is set once the
      // font and mouse listener are attached.
      MemoryJTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedBodyViewer.TABLE_COLUMN_STATES") {
        @Override
        protected void layoutColumns() {
          TableUtils.autoSizeColumns(this);
        }
      };
      applyCustomFont(table);
      table.addMouseListener(new CellDoubleClickListener(1, 0));
      table.setModel(new URLEncodedParserTableModel(parser));
      return new BaseEditorState(transaction, side, table);
    }
    // Returned when no decoded body is available.
    return null;
  }
}
