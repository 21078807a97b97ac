/*
 * A MessageViewFrame whose overview tab shows a HostPathNotesDetails panel; everything else comes
 * from the base class.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.general.HostPathNotesDetails;
import com.solsavo.gui.transaction.general.TransactionDetails;

public class ResponseFrame extends MessageViewFrame {

    public ResponseFrame(SelectionListener selectionListener) {
        super(selectionListener);
    }

    /**
     * Runs inside the superclass constructor, so it only creates a fresh object and touches no
     * fields.
     */
    @Override
    protected final TransactionDetails scheduleRefresh() {
        return new HostPathNotesDetails();
    }
}
