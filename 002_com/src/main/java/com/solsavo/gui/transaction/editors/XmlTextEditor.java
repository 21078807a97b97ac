/*
 * Editable XML text view of a transaction body. It opens the body as text tagged text/xml, with a
 * missing body shown as empty. When applied, it writes the edited text back only if it was
 * changed.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.body.BodyEditorState;
import com.solsavo.gui.transaction.body.TextBodyEditorState;
import com.solsavo.gui.transaction.viewers.lib.ViewerState;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

public final class XmlTextEditor extends com.solsavo.gui.transaction.viewers.xml.XmlViewer {

    public XmlTextEditor() {
        super(BodyEditorState.class);
    }

    @Override
    public final String getName() {
        return "XML Text";
    }


    @Override
    protected final String getTextBody(TransactionRecord x, @NonNull TransactionSide side) {
        // A null body becomes an empty string, so a transaction with no body still opens an empty,
        // editable document.
        String content = super.getTextBody(x, side);
        if (content == null) {
            content = "";
        }
        return content;
    }

    @Override
    protected final ViewerState createState(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        final String bodyText = getTextBody(x, side);
        // The MIME type is fixed to text/xml here instead of being taken from the headers, and
        // editing is enabled.
        return new TextBodyEditorState(x, side, true, bodyText, "text/xml");
    }

    @Override
    public final boolean applyEdit(boolean priority, @NonNull ViewerState s) {
        final BodyEditorState bodyViewer;
        if ((bodyViewer = (BodyEditorState) s).isModified()) {
            final String body = bodyViewer.getText();
            setBodyText(bodyViewer.getTransaction(), bodyViewer.getSide(), body);
        }
        return true;
    }
}
