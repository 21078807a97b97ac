/*
 * Popup action that calls markClosing on its connection and does nothing when the connection is
 * null; the required owner is stored but not read here.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ActiveConnectionsFrame$4$1 extends AbstractAction {
   final Connection connection;
   final ConnectionTableMouseListener owner;

   ActiveConnectionsFrame$4$1(ConnectionTableMouseListener owner, String name, Connection connection) {
      super(name);
      this.connection = connection;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      if (this.connection != null)
         this.connection.markClosing();
   }
}
