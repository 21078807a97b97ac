/*
 * Base for viewers backed by a Swing text component: subclasses supply the component, and this
 * class reads its text, sends focus requests to it and keeps a one-way changed flag.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractTextViewer extends AbstractTransactionViewer {

    /**
     * Starts false and, once set by markChanged, is never reset here.
     */
    private boolean changed;

    public AbstractTextViewer(@NonNull final TransactionRecord transaction, final TransactionSide side) {
        super(transaction, side);
    }

    protected abstract JTextComponent getTextComponent();

    public final String getText2() {
        return getTextComponent().getText();
    }

    public final boolean isChanged() {
        return changed;
    }

    protected final void markChanged() {
        this.changed = true;
    }

    @Override
    public final boolean requestFocus() {
        return this.getTextComponent().requestFocusInWindow();
    }
}
