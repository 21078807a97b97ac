package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Listener for cloning (copying) the host record of the current transaction
 * as its replacement.
 */
final class CloneSelectionListener implements ActionListener {
    private ComposeFrame frame;

    /**
     * Constructs the action for an owner.
     * @param frame owner
     */
    CloneSelectionListener(@NonNull ComposeFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent event) {
        TransactionPair pair;
        // Does nothing without a selection. The cast assumes the frame only holds TransactionPair
        // values.
        if((pair = (TransactionPair)this.frame.getCurrent()) != null) {
            // The replacement becomes a copy of the host record, overwriting any earlier
            // replacement.
            pair.setReplacement((TransactionRecord)pair.getHost().clone());
            // Clearing first means the select below records no previous value and redisplays the
            // pair with its new replacement.
            this.frame.clear();
            this.frame.select(pair);
        }
    }
}
