/*
 * TransactionCombinedPanel titled "Response" for the response side; one constructor also passes an
 * extra viewer with true, the other passes none with false.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

@SuppressWarnings("serial")
public final class ResponseEditorPanel extends TransactionCombinedPanel {

    public ResponseEditorPanel(List<TransactionViewer> a, List<TransactionViewer> b, TransactionViewer sx) {
        super("Response", a, b, sx, true);
    }

    public ResponseEditorPanel(List<TransactionViewer> a, List<TransactionViewer> b) {
        super("Response", a, b, false);
    }

    @Override
    protected final TransactionSide getSide() {
        return TransactionSide.RESPONSE;
    }
}
