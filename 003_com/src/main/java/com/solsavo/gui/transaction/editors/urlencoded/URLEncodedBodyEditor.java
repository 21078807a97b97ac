/*
 * Edits URL-encoded POST bodies as a "Form" table. isApplicable accepts a transaction by its
 * method and media type. createViewer parses the body into key/value pairs shown in an editable
 * table with add, remove and reorder buttons. saveMessage writes the parser's text back as the
 * body and replaces Content-Type. The two share the table and parser through
 * URLEncodedEditorState.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyEditor extends AbstractScrollPaneTransactionViewer {

    public URLEncodedBodyEditor() {
        super(URLEncodedEditorState.class);
    }

    @Override
    public final String getTitle() {
        return "Form";
    }

    @Override
    public final boolean isApplicable(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
        // Only POST, matched case-insensitively, is accepted; a missing method means false. With
        // headers present, the media type must be absent or one of the two form types. With no
        // headers the body is accepted.
        if (transaction.getMethod() == null || !transaction.getMethod().equalsIgnoreCase("POST")) {
            return false;
        }
        final Fields headers = transaction.getHeaders(side);
        if (headers != null) {
            final String mediaType = ContentTypeUtils.getMediaType(headers);
            if (mediaType == null || mediaType.equals("application/x-www-form-urlencoded") || mediaType.equals("application/x-www-urlencoded")) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    protected final TransactionViewer2 createViewer(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
        final Fields headers = transaction.getHeaders(side);
        final byte[] body = getBody(transaction, side);
        // A null body is parsed as empty text. The charset given to the parser comes from the
        // headers.
        final String bodyText = body != null ? new String(body) : "";
        final UrlEncodedParser parser = new UrlEncodedParser(bodyText, ContentTypeUtils.getCharset(headers));
        final MemoryJTable table = new MemoryJTable(new EditableURLEncodedParserTableModel(parser), "URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        // Editing ends on focus loss. The button panel acts on this same table.
        TableUtils.enableTerminateEditOnFocusLost(table);
        TableUtils.applyTableStyle(table);
        final JPanel buttons = AddRemoveUpDownTableHelper.createPanel(table);
        return (new URLEncodedEditorState(transaction, side, table, parser, buttons));
    }

    @Override
    protected final boolean saveMessage(final boolean silent, @NonNull final TransactionViewer2 wrapper) {
        final URLEncodedEditorState state = (URLEncodedEditorState)wrapper;
        // Pending cell edits are committed first, so the parser's text below includes them.
        TableUtils.stopEditingRecursively(state.getTable());
        final String bodyText = state.getParser().toString();
        // Empty text is stored as a null body rather than a zero-length array.
        final byte[] body = bodyText.length() > 0 ? bodyText.getBytes() : null;
        setBody(state.getTransaction(), state.getSide(), body);
        final Fields headers = state.getTransaction().getHeaders(state.getSide());
        // Content-Type is replaced on every save. Requests and responses both get the standard
        // form type, which isApplicable accepts.
        headers.removeField("Content-Type");
        switch (state.getSide()) {
            case REQUEST: {
                headers.addField("Content-Type", "application/x-www-form-urlencoded");
                break;
            }
            case RESPONSE: {
                headers.addField("Content-Type", "application/x-www-form-urlencoded");
                break;
            }
        }
        // Always reports success.
        return true;
    }

}
