/*
 * Adapts a caller-supplied JTextPane as a text viewer; unlike the syntax editor it adds no scroll
 * pane, so the pane itself is the displayed component and the target of focus, text reads and
 * selection.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public class TextPaneViewer extends AbstractTextViewer {

    private final @NonNull JTextComponent textComponent;

    public TextPaneViewer(@NonNull final TransactionRecord transaction, final TransactionSide side, @NonNull final JTextPane view) {
        super(transaction, side);
        this.textComponent = view;
    }

    @Override
    protected final JTextComponent getTextComponent() {
        return textComponent;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return textComponent;
    }

    @Override
    public final void selectHit(@NonNull final ModelNodeHit bo) {
        // The hit's start and end are used directly as document offsets in the pane.
        this.textComponent.requestFocusInWindow();
        this.textComponent.select(bo.getStart(), bo.getEnd());
    }
}
