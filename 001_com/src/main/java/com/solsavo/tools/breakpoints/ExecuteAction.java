/*
 * Handles the Execute button by delegating to executeIfValid, which releases the breakpoint only
 * when the input validates.
 */
package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteAction implements ActionListener
{
    private BreakpointPanel owner;

    ExecuteAction(BreakpointPanel aOwner)
    {
        this.owner = aOwner;
    }

    public final void actionPerformed(ActionEvent actionEvent)
    {
        this.owner.executeIfValid();
    }
}
