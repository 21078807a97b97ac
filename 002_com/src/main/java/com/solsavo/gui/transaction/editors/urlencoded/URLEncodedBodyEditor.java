/*
 * Edits the body of a POST transaction as a table of form fields. createEditor parses the decoded
 * body into a UrlEncodedParser, wraps it in an editable table and keeps both in a
 * URLEncodedEditorState. applyEditor later commits any open cell edit, writes the parser back into
 * the body as text and rewrites Content-Type. The parser is the state the two steps share, so
 * table edits reach the transaction only through it.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionEditor;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypes;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyEditor extends AbstractTransactionEditor {
  public URLEncodedBodyEditor() {
    super(URLEncodedEditorState.class);
  }

  @Override
  public final String getTitle() {
    return "Form";
  }

  @Override
  public final boolean acceptsTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide transactionSide) {
    // Only POST is accepted, compared without regard to case. A side with no fields or no MIME
    // type is accepted, but a declared MIME type must be one of the two form types, so for example
    // "text/plain" is refused.
    if (transaction.getMethod() != null && transaction.getMethod().equalsIgnoreCase("POST")) {
      Fields fields = transaction.getFields(transactionSide);
      if (fields != null) {
        String mimeType = ContentTypes.getMimeType(fields);
        if (mimeType != null && !mimeType.equals("application/x-www-form-urlencoded") && !mimeType.equals("application/x-www-urlencoded")) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  @Override
  protected final TransactionViewer2 createEditor(@NonNull TransactionRecord transactionRecord, @NonNull TransactionSide side) {
    Fields fields = transactionRecord.getFields(side);
    byte[] body = getDecodedBody(transactionRecord, side);
    // The bytes become a String in the platform default charset, while the parser gets the charset
    // named in the headers; a null body parses as an empty form.
    UrlEncodedParser parser = new UrlEncodedParser(body != null ? new String(body) : "", ContentTypes.getCharset(fields));
    // The string key names the stored column state for this table, and each layout pass sizes
    // columns to their content.
    JTable table = new MemoryJTable(new EditableURLEncodedParserTableModel(parser), "URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
      @Override
      protected void layoutColumns() {
        TableUtils.autoSizeColumns(this);
      }
    };
    TableUtils.applyTableStyle(table);
    TableUtils.enableTerminateEditOnFocusLost(table);
    JPanel jp = AddRemoveUpDownTableHelper.createPanel(table);

    return new URLEncodedEditorState(transactionRecord, side, table, parser, jp);
  }

  @Override
  protected final boolean applyEditor(boolean force, @NonNull TransactionViewer2 transactionEditor2) {
    URLEncodedEditorState state = (URLEncodedEditorState) transactionEditor2;

    // Stopping editing first commits a cell that is still being typed into; otherwise its value
    // would be missing from the written-out form.
    TableUtils.stopEditingRecursively((Container) state.getTable());

    String encodedForm = state.getParser().toString();
    // An empty form becomes a null body rather than zero bytes, and getBytes encodes in the
    // platform default charset.
    byte[] body = encodedForm.length() > 0 ? encodedForm.getBytes() : null;
    setBody(state.getTransaction(), state.getSide(), body);

    // replace any existing Content-Type header
    Fields fields = state.getTransaction().getFields(state.getSide());
    fields.removeField("Content-Type");
    // The request and response sides both get the standard form type, which acceptsTransaction
    // allows. Any other side is left with no Content-Type.
    switch (state.getSide()) {
      case REQUEST:
        fields.addField("Content-Type", "application/x-www-form-urlencoded");
        break;
      case RESPONSE:
        fields.addField("Content-Type", "application/x-www-form-urlencoded");
        break;
      default:
        break;
    }

    return true;
  }

}
