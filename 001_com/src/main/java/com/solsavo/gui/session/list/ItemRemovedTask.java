/*
 * Queued on the Swing event thread when a transaction leaves the session, it drops the node from
 * the owning list model, which ignores nodes it does not list.
 */
package com.solsavo.gui.session.list;

import com.solsavo.model.ModelNode2;

final class ItemRemovedTask implements Runnable {
   private ModelNode2 subject;

   private SessionListModel owner;

   ItemRemovedTask(SessionListModel sessionListModel, ModelNode2 subject) {
      owner = sessionListModel;
      this.subject = subject;
   }

   @Override
   public final void run() {
      owner.removeItem(subject);
   }
}
