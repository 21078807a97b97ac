/*
 * Handles the Cancel button: under the breakpoint's monitor it flags the request done, completes
 * the breakpoint and wakes the proxy thread, which returns without applying any edits.
 */
package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelAction implements ActionListener
{
    private BreakpointPanel owner;

    CancelAction(BreakpointPanel aOwner)
    {
        this.owner = aOwner;
    }

    public final void actionPerformed(ActionEvent actionEvent)
    {
        Breakpoint breakpoint = (Breakpoint) this.owner.getModel();
        if (breakpoint != null)
        {
            synchronized (breakpoint)
            {
                breakpoint.markRequestDone();
                breakpoint.complete();
                breakpoint.notifyAll();
            }
        }
    }
}
