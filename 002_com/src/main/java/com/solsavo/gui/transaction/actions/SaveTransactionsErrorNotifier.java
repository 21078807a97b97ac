/*
 * Shows an error dialog titled "Save All" for an IOException from a save task, anchored to the
 * component that fired the original action event.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

final class SaveTransactionsErrorNotifier implements Runnable
{
    private ActionEvent event;
    private IOException exception;
    
    SaveTransactionsErrorNotifier(final SaveTransactionsTask owner, final ActionEvent event, final IOException exception) {
        super();
        this.event = event;
        this.exception = exception;
    }
    
    @Override
    public final void run() {
        // The cast assumes the event source is an AWT Component; any other source throws
        // ClassCastException.
        ExtendedJOptionPane.showErrorDialog((Component)this.event.getSource(), this.exception, "Save All", 0);
    }
}
