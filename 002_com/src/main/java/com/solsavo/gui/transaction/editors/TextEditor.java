/*
 * Editable plain-text view of any transaction body. It decodes the body bytes into a string using
 * the side's header fields. It builds the text editing state tagged with the MIME type from those
 * fields.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.lib.ViewerState;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;

import org.eclipse.jdt.annotation.NonNull;

public final class TextEditor extends com.solsavo.gui.transaction.viewers.gen.TextViewer {

    public TextEditor() {
        super(true);
    }

    @Override
    public final String getName() {
        return "Text";
    }

    @Override
    public final boolean isSupported(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        return true;
    }

    @Override
    public final int getSortOrder() {
        return 0;
    }

    @Override
    protected final ViewerState createState(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        final Fields fields = x.getFields(side);
        final byte[] decodedBody;
        final String bodyText;

        // With no decoded body the editor opens on an empty string; otherwise the bytes become
        // text using the headers.
        if ((decodedBody = getDecodedBody(x, side)) != null) {
            bodyText = com.xk72.proxy.lib.ContentTypes.decodeBody(fields, decodedBody);
        } else {
            bodyText = "";
        }

        return createTextState(x, side, bodyText, com.xk72.proxy.lib.ContentTypes.getMimeType(fields));
    }
}
