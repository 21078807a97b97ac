/*
 * Queued by ActiveConnectionsListener.connectionEstablished; on the event thread it adds the
 * connection to the frame's activeTableModel.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

final class AddConnectionTask implements Runnable {
   private Connection connection;
   private ActiveConnectionsListener listener;

   AddConnectionTask(ActiveConnectionsListener listener, Connection connection) {
      this.connection = connection;
      this.listener = listener;
   }

   @Override
   public final void run() {
      listener.frame.activeTableModel.add(connection);
   }
}
