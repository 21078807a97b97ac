/*
 * Text viewer over a caller-supplied JTextPane. The same pane serves as the text component for
 * getText and focus and as the component returned for display; no scroll pane is added here.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.gui.find.NSfM;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Implementation of {@link com.solsavo.gui.transaction.viewers.lib.Npht}
 * that works on a {@link JTextPane}.
 */
public class TextPaneViewer extends AbstractTextViewer {

    private final @NonNull JTextComponent textComponent;

    /**
     * Constructor.
     * @param textPane the text pane that we're editing
     */
    public TextPaneViewer(@NonNull DVEE dvee, TransactionSide transactionSide, @NonNull JTextPane textPane) {
        super(dvee, transactionSide);
        this.textComponent = textPane;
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
    public final void select(@NonNull NSfM event) {
        // Focus comes first, then ktdK and wCah are passed as the start and end offsets;
        // JTextComponent.select clamps out-of-range offsets to the document bounds.
        this.textComponent.requestFocusInWindow();
        this.textComponent.select(event.ktdK(), event.wCah());
    }

}
