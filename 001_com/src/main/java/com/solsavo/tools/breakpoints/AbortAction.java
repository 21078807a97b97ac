/*
 * Handles the Abort button: under the breakpoint's monitor it flags the response done, completes
 * the breakpoint and wakes the waiting proxy thread, which then throws a ProxyException that ends
 * the exchange.
 */
package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AbortAction implements ActionListener
{
    private BreakpointPanel owner;

    AbortAction(BreakpointPanel aOwner)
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
                breakpoint.markResponseDone();
                breakpoint.complete();
                breakpoint.notifyAll();
            }
        }
    }
}
