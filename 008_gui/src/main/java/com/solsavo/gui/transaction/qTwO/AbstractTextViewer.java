/*
 * Base for viewers whose content lives in a Swing text component that the subclass supplies. Text
 * reads and focus requests both go through getTextComponent, and a modified flag is kept that only
 * subclasses can set.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract implementation of {@link com.solsavo.gui.transaction.viewers.lib.Npht} based on a {@link JTextComponent}.
 */
public abstract class AbstractTextViewer extends AbstractTransactionViewer {

    /**
     * Starts false and is only ever set to true by markModified; nothing here clears it.
     */
    private boolean modified;

    /**
     * Constructor.
     */
    public AbstractTextViewer(@NonNull DVEE dvee, TransactionSide transactionSide) {
        super(dvee, transactionSide);
    }

    protected abstract JTextComponent getTextComponent();

    public final String getText() {
        return getTextComponent().getText();
    }

    public final boolean isModified() {
        return modified;
    }

    /**
     * Mark this viewer as modified.
     */
    protected final void markModified() {
        modified = true;
    }

    @Override
    public final boolean requestFocus() {
        // Returns whatever requestFocusInWindow reports for the subclass's text component.
        return getTextComponent().requestFocusInWindow();
    }

}
