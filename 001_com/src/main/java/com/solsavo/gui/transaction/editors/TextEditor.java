/*
 * Shows a transaction side as plain text. It reads the body, decodes it with a charset sniffed
 * from the headers and the body, and passes that text with the header block to the base class's
 * createView.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.AbstractFieldsViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import org.eclipse.jdt.annotation.NonNull;

public final class TextEditor extends AbstractFieldsViewer {
    public TextEditor() {
        super(true);
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // Offered for every transaction and side, since any body can be shown as text.
        return true;
    }

    @Override
    public final int getTabIndex() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return "Text";
    }

    @Override
    protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        Fields fields = transaction.getHeaders(side);
        // Stays empty when there is no body, so the view still opens and shows the headers.
        String data = "";
        byte[] body = readBody(transaction, side);
        if (body != null) {
            data = ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(fields, body), body);
        }
        String headers = fields != null ? fields.toString() : "";
        return createView(transaction, side, data, headers);
    }
}
