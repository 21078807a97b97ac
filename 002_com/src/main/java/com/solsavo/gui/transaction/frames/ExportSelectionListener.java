package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionPair;
import com.solsavo.sazd.ReplayRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Listener that runs the replacement of the current transaction.
 */
final class ExportSelectionListener implements ActionListener {
    private ComposeFrame frame;

    /**
     * Constructs the action for an owner.
     * @param frame owner
     */
    ExportSelectionListener(@NonNull ComposeFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent event) {
        TransactionPair pair;
        // Does nothing when nothing is selected. The current value must be a TransactionPair, or
        // the cast throws.
        if((pair = (TransactionPair)this.frame.getCurrent()) != null) {
            // Pending edits are committed first so that the replay runs the edited replacement. If
            // the commit returns false, nothing runs.
            if(this.frame.composer.commitEdits()) {
                new ReplayRunner(pair.getReplacement()).execute();
            }
        }
    }
}
