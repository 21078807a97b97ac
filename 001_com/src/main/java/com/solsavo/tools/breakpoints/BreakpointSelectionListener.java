/*
 * Reacts to selection changes in the frame's navigator. Exactly one selected breakpoint is shown,
 * and any other count clears the view. A null selection also clears, then reveals the last
 * breakpoint in builder.
 */
package com.solsavo.tools.breakpoints;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class BreakpointSelectionListener implements ChangeListener
{
    private BreakpointsFrame frame;

    BreakpointSelectionListener(BreakpointsFrame aFrame)
    {
        this.frame = aFrame;
    }

    public final void stateChanged(ChangeEvent changeEvent)
    {
        Breakpoint[] breakpoints = this.frame.sequenceNav.getSelectedItems();

        if (breakpoints != null)
        {
            if (breakpoints.length == 1)
            {
                Breakpoint breakpoint = breakpoints[0];
                this.frame.showBreakpoint(breakpoint);
            } else
            {
                this.frame.clear();
            }
        } else
        {
            this.frame.clear();
            // This check guarantees getLast is called only when builder holds at least one entry.
            if (!this.frame.builder.isEmpty())
            {
                this.frame.sequenceNav.revealItem(this.frame.builder.getLast());
            }
        }
    }
}
