/*
 * Runnable that delivers one breakpoint to the tool's breakpoints frame. It reuses the frame if it
 * is open; otherwise it creates, registers and raises a new one. With no main frame available, it
 * logs an error instead.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.NoCharlesFrameException;

final class ShowBreakpointTask implements Runnable
{
    private Breakpoint breakpoint;
    private BreakpointsTool tool;

    ShowBreakpointTask(BreakpointsTool aTool, Breakpoint aBreakpoint)
    {
        this.tool = aTool;
        this.breakpoint = aBreakpoint;
    }

    public final void run()
    {
        if (this.tool.frame != null)
        {
            // Holding the frame's lock keeps the closed check and addBreakpoint together; a closed
            // frame falls through to creating a replacement.
            synchronized (this.tool.frame)
            {
                if (!this.tool.frame.isClosed())
                {
                    this.tool.frame.addBreakpoint(this.breakpoint);
                    return;
                }
            }
        }

        try
        {
            CharlesFrame charlesFrame = CharlesFrame.getInstance();
            // The new frame is stored on the tool before anything else, so later tasks reuse it.
            this.tool.frame = new BreakpointsFrame();
            charlesFrame.addFrame(this.tool.frame);
            this.tool.frame.addBreakpoint(this.breakpoint);
            charlesFrame.bringToFront();
        } catch (NoCharlesFrameException e)
        {
            CharlesContext.getInstance().error("Breakpoint cannot fire in headless mode: " + this.breakpoint);
        }
    }
}
