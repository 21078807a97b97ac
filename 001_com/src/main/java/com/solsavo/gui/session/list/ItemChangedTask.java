/*
 * Queued on the Swing event thread when a listed transaction changes, it refreshes that node's row
 * in the owning list model, skipping nodes that are no longer listed.
 */
package com.solsavo.gui.session.list;

import com.solsavo.model.ModelNode2;

final class ItemChangedTask implements Runnable {
   private ModelNode2 subject;

   private SessionListModel owner;

   ItemChangedTask(SessionListModel sessionListModel, ModelNode2 subject) {
      owner = sessionListModel;
      this.subject = subject;
   }

   @Override
   public final void run() {
      int i;
      if ((i = owner.indexOf(subject)) >= 0) {
         owner.itemUpdated(i);
      }
   }
}
