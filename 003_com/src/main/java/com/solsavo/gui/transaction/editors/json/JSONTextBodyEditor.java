/*
 * Editable text form of the JSON body viewer. A null formatted body becomes an empty editor. When
 * the view is left, the edited text is written back to the transaction side only if it changed.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.editors2.SyntaxTextViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public final class JSONTextBodyEditor extends JsonTextViewer {

    public JSONTextBodyEditor() {
        super(true);
    }

    @Override
    protected final String formatBody(TransactionRecord transaction, @NonNull TransactionSide side) {
        String content = super.formatBody(transaction, side);
        // Returning an empty string means the editor always gets text.
        return content == null ? "" : content;
    }

    @Override
    protected final boolean onDeselect(boolean appliesToHeaders, @NonNull ViewerContent viewer) {
        SyntaxTextViewer syntaxEditorPane = (SyntaxTextViewer) viewer;
        // A clean editor skips setBodyText, so an untouched body is not rewritten.
        if (syntaxEditorPane.isDirty()) {
            String bodyText = syntaxEditorPane.getComponentText();
            setBodyText(syntaxEditorPane.getTransaction(), syntaxEditorPane.getSide(), bodyText);
        }
        return true;
    }
}
