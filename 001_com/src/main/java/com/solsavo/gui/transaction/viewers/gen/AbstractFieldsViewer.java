/*
 * Base for viewers that show a first line plus header fields as syntax-highlighted text. The
 * enabled flag is set once at construction. It decides whether the text view is editable, and
 * whether edits are written back to the transaction when the viewer is deselected. Search hits
 * with flag value 2 or 8 land on position 0; all other hits are not handled here.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.editors2.SyntaxTextViewer;
import com.solsavo.gui.transaction.editors2.TextEditorBase;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractFieldsViewer extends AbstractScrollPaneTransactionViewer {
    private boolean enabled;

    public AbstractFieldsViewer(boolean enabled) {
        super(TextEditorBase.class);
        this.enabled = enabled;
    }

    protected final SyntaxTextViewer createView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, String firstLine, String fields) {
        return new SyntaxTextViewer(transaction, side, this.enabled, firstLine, fields);
    }

    @Override
    public final Integer findMatch(@NonNull SearchHit hit) {
        // Any other flag value returns null, so this viewer is not chosen for the hit.
        if (hit.getFlags() == 2 || hit.getFlags() == 8) {
            return 0;
        }
        return null;
    }

    @Override
    protected final boolean onDeselect(boolean success, @NonNull ViewerContent result) {
        final TextEditorBase editor = (TextEditorBase) result;
        // Edits are written back only when editing is enabled and the text changed. The result is
        // true regardless of the success argument.
        if (this.enabled && editor.isDirty()) {
            String text = editor.getComponentText();
            setBodyText(editor.getTransaction(), editor.getSide(), text);
        }
        return true;
    }
}
