package com.solsavo.gui.frames;

import java.awt.Rectangle;

final class AppendLogTask implements Runnable {
   private String s;
   private LogFrame frame;

   AppendLogTask(LogFrame frame, String s) {
      this.s = s;
      this.frame = frame;
   }

   @Override
   public final void run() {
      Rectangle visibleRect;
      // Keep following the end of the log only when it is already scrolled to the bottom
      boolean atBottom = (visibleRect = this.frame.logPane.getVisibleRect()).y + visibleRect.height >= this.frame.logPane.getHeight() - 50;
      this.frame.logPane.append(this.s);
      if (atBottom) {
         this.frame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
      }

   }
}
