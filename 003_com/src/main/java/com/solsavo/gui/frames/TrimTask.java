/*
 * A TimerTask that runs on a timer thread. When the frame's table model exists, it queues the
 * model's trim on the Swing event thread instead of calling trim from the timer thread.
 */
package com.solsavo.gui.frames;

import java.util.Objects;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class TrimTask extends TimerTask
{
   private ActiveConnectionsFrame frame;
   
   TrimTask(ActiveConnectionsFrame frame)
   {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }
   
   @Override
   public final void run()
   {
      if (frame.activeTableModel != null)
      {
         SwingUtilities.invokeLater(() -> frame.activeTableModel.trim());
      }   
   }
}
