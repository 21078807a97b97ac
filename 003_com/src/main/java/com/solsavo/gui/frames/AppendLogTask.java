package com.solsavo.gui.frames;

import java.awt.Rectangle;
import java.util.Objects;

/**
 * Appends one line that already passed the filter; runs on the event thread.
 */
final class AppendLogTask implements Runnable
{
   private String s;
   private LogFrame logFrame;
   
   AppendLogTask(LogFrame frame, String s)
   {
      this.s = s;
      Objects.requireNonNull(frame);
      this.logFrame = frame;
   }
   
   @Override
   public final void run()
   {
      Rectangle visibleRect;
      // only keep following the log when the view is already at (or near) the bottom
      boolean scroll = (visibleRect = logFrame.logPane.getVisibleRect()).y + visibleRect.height >= logFrame.logPane.getHeight() - 50;
      // Scroll state is read before appending, because append makes the pane taller. Example: with
      // a height of 1000, a view ending at 960 still counts as following.
      logFrame.logPane.append(s);
      if (scroll)
         logFrame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0)); // scroll to the end
   }
}
