/*
 * Shows a breakpoint in the tool's breakpoints frame. If the tool holds a frame that is still
 * open, the breakpoint is added to it under that frame's lock. Otherwise a new frame is created,
 * attached to the main application frame, given the breakpoint, and the main frame is brought to
 * the front. Without a main frame, an error is reported instead.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.NoCharlesFrameException;

import java.util.Objects;

final class BreakpointFrameOpener implements Runnable {

  private BreakpointTransaction breakpoint;

  private BreakpointsTool tool;

  BreakpointFrameOpener(final BreakpointsTool tool, final BreakpointTransaction breakpoint) {
    super();
    this.breakpoint = breakpoint;
    this.tool = Objects.requireNonNull(tool);
  }

  @Override
  public final void run() {
    // A null frame or a closed one falls through to building a replacement.
    if (tool.frame != null) {
      synchronized (tool.frame) {
        if (!tool.frame.isClosed()) {
          tool.frame.addBreakpoint(breakpoint);
          return;
        }
      }
    }

    try {
      final CharlesFrame frame = CharlesFrame.getInstance();
      tool.frame = new BreakpointsFrame();
      frame.addFrame(tool.frame);
      tool.frame.addBreakpoint(breakpoint);
      frame.bringToFront();
    } catch (final NoCharlesFrameException e) {
      CharlesContext.getInstance().error("Breakpoint cannot fire in headless mode: " + breakpoint);
    }
  }
}
