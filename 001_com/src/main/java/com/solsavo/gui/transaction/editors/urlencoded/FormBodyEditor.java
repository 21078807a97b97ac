/*
 * Shows a POST body as an editable name/value table and writes the edits back when the view is
 * left. canView accepts POST transactions whose content type is missing or is one of two
 * urlencoded forms. createViewer decodes the body with UrlEncodedParser, wraps it in a table with
 * add, remove and move controls, and keeps parser and table together in a FormBodyView. onDeselect
 * then commits any open cell edit, serializes the parser back into the body and sets the form
 * content type.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

// Table editor for url-encoded POST bodies.
public class FormBodyEditor extends AbstractScrollPaneTransactionViewer {

    public FormBodyEditor() {
        super(FormBodyView.class);
    }

    @Override
    public final String getTitle() {
        return ("Form");
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The method match ignores case, so "post" also qualifies, and a null method is rejected.
        if (transaction.getMethod() == null || !transaction.getMethod().equalsIgnoreCase("POST"))
            return false;
        Fields headers = transaction.getHeaders(side);
        // Missing headers or a missing content type still count as viewable, so an untyped POST
        // body opens in this editor.
        if (headers == null)
            return true;
        String contentType = ContentTypeUtils.getContentType(headers);
        if (contentType == null)
            return true;
        if (contentType.equals("application/x-www-form-urlencoded"))
            return true;
        if (contentType.equals("application/x-www-urlencoded"))
            return true;
        return false;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        Fields headers = transaction.getHeaders(side);
        byte[] data = readBody(transaction, side);
        // A null body becomes an empty string, which gives the parser no parameters. The bytes
        // become text with the platform default charset, while the header charset goes separately
        // to the parser.
        String body = (data != null) ? new String(data) : "";
        UrlEncodedParser model = new UrlEncodedParser(body, ContentTypeUtils.getCharset(headers));
        // The string key names where MemoryJTable keeps its column states, and columns are
        // auto-sized on each layout.
        JTable table = new MemoryJTable(new EditableURLEncodedParserTableModel(model), "URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        // Ends an edit when focus leaves the table, so typed text is not lost before onDeselect
        // runs.
        TableUtils.enableTerminateEditOnFocusLost(table);
        TableUtils.applyTableStyle(table);
        JPanel trailingComponent = AddRemoveUpDownTableHelper.createPanel(table);
        return new FormBodyView(transaction, side, table, model, trailingComponent);
    }

    @Override
    protected final boolean onDeselect(boolean canView, @NonNull ViewerContent viewerContent) {
        FormBodyView formBodyView = (FormBodyView)viewerContent; 
        // Committing the active cell editor first puts any half-typed value into the parser before
        // it is serialized.
        TableUtils.stopEditingRecursively(formBodyView.getTable());
        String t = formBodyView.getModel().toString();
        // An empty serialization stores a null body rather than zero bytes, and the text is
        // encoded with the platform default charset.
        setBody(formBodyView.getTransaction(), formBodyView.getSide(), (t.length() > 0) ? t.getBytes() : null);
        Fields headers = formBodyView.getTransaction().getHeaders(formBodyView.getSide());
        // With no headers the body is still saved, but no content type is set.
        if (headers == null)
            return true;
        // Any existing Content-Type is dropped so that exactly one is left. Requests and responses
        // both get the standard form type, so canView still accepts the edited side.
        headers.removeField("Content-Type");
        switch (formBodyView.getSide()) {
            case REQUEST:
                headers.addField("Content-Type", "application/x-www-form-urlencoded");
                break;
            case RESPONSE:
                headers.addField("Content-Type", "application/x-www-form-urlencoded");
                break;
        }
        return true;
    }
}
