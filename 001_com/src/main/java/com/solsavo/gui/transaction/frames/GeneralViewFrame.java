/*
 * Message frame whose scheduleRefresh hook supplies plain SimpleTransactionDetails.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.general.SimpleTransactionDetails;
import com.solsavo.gui.transaction.general.TransactionDetails;

/**
 * Viewer frame using simple transaction details.
 */
public class GeneralViewFrame extends MessageViewFrame {
    public GeneralViewFrame(SelectionListener model) {
        super(model);
    }

    @Override
    protected final TransactionDetails scheduleRefresh() {
        // A fresh details object is made on each call, so no details state is shared between
        // calls.
        return new SimpleTransactionDetails();
    }
}
