/*
 * A Runnable queued on the Swing event thread when a proxy connection terminates; when run, it
 * removes that connection from the frame's active-connections table model.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.util.Objects;

final class RemoveConnectionTask implements Runnable
{
   private Connection connection;
   private ActiveConnectionsListener listener;
   
   RemoveConnectionTask(ActiveConnectionsListener listener, Connection connection)
   {
      this.connection = connection;
      Objects.requireNonNull(listener);
      this.listener = listener;
   }
   
   @Override
   public final void run()
   {
      listener.frame.activeTableModel.remove(connection);
   }
}
