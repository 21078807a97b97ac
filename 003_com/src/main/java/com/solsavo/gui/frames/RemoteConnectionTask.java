/*
 * A Runnable queued on the Swing event thread when a connection reaches its remote host; when run,
 * it passes that connection and the event to the table model's remoteConnection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class RemoteConnectionTask implements Runnable
{
   private ProxyEvent e;
   private ActiveConnectionsListener listener;
   
   RemoteConnectionTask(ActiveConnectionsListener listener, ProxyEvent e)
   {
      this.e = e;
      Objects.requireNonNull(listener);
      this.listener = listener;
   }
   
   @Override
   public final void run()
   {
      listener.frame.activeTableModel.remoteConnection(e.getConnection(), e);
   }
}
