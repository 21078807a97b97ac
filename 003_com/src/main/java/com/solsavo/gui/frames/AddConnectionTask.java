/*
 * A Runnable queued on the Swing event thread when a proxy connection opens; when run, it adds
 * that connection to the frame's active-connections table model.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.util.Objects;

final class AddConnectionTask implements Runnable
{
   private Connection connection;
   private ActiveConnectionsListener listener;
   
   AddConnectionTask(ActiveConnectionsListener listener, Connection connection)
   {
      this.connection = connection;
      Objects.requireNonNull(listener);
      this.listener = listener;
   }
   
   @Override
   public final void run()
   {
      listener.frame.activeTableModel.add(connection);
   }
}
