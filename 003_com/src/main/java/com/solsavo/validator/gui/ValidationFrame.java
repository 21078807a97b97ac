/*
 * Transaction view frame, built from a session context, whose overridden scheduleRefresh hook
 * returns a new HostPathSummaryPanel as its transaction tree on every call.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.frames.BaseTransactionViewFrame;
import com.solsavo.gui.transaction.general.TransactionTreeBase;

public class ValidationFrame extends BaseTransactionViewFrame {
    public ValidationFrame(SessionContext sessionContext) {
        super(sessionContext);
    }

    @Override
    protected final TransactionTreeBase scheduleRefresh() {
        return new HostPathSummaryPanel();
    }
}
