package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Listener for discarding the replacement of the current transaction and
 * selecting its host record again.
 */
final class DiscardSelectionListener implements ActionListener {
    private ComposeFrame frame;

    /**
     * Constructs the action for an owner.
     * @param frame owner
     */
    DiscardSelectionListener(@NonNull ComposeFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(@SuppressWarnings("unused") final ActionEvent event) {
        TransactionPair pair;
        // Does nothing without a selection. The current value must be a TransactionPair.
        if((pair = (TransactionPair)this.frame.getCurrent()) != null) {
            // The host is captured before detach so it is still at hand to select afterwards.
            TransactionRecord host = pair.getHost();
            pair.detach();
            // The discarded pair stops being current here, and selection then moves in the session
            // to the host record.
            this.frame.clear();
            this.frame.session.select(host);
        }
    }
}
