package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.utils.Disposable;
import com.solsavo.gui.utils.FocusWatcher;

import javax.swing.AbstractAction;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Installs a focus watcher while the viewer sits in a displayed hierarchy and disposes it on
 * removal. The global find delegates therefore follow focus only for attached viewers.
 */
final class ViewerAncestorListener implements AncestorListener {
   private Disposable[] watchers;
   final AbstractAction showAction;
   final AbstractAction hideAction;
   final AbstractScrollPaneTransactionViewer owner;

   ViewerAncestorListener(AbstractScrollPaneTransactionViewer owner, Disposable[] watchers, AbstractAction showAction, AbstractAction hideAction) {
      this.owner = owner;
      this.watchers = watchers;
      this.showAction = showAction;
      this.hideAction = hideAction;
   }

   @Override
   public final void ancestorAdded(AncestorEvent event) {
      this.watchers[0] = FocusWatcher.watchFocusOwner(this.owner.container, new FindActionFocusListener(this));
      // A render that the last removal dropped before it started is started again; a started one
      // runs on, as it does not stop on the removal's interrupt.
      PendingRender pending = this.owner.pendingRender;
      if(pending != null && !pending.started) {
         this.owner.display(pending.exchange, pending.side);
      }
   }

   @Override
   public final void ancestorRemoved(AncestorEvent event) {
      // Render threads end with the viewer's removal; ancestorAdded restarts a render they dropped.
      this.owner.shutdownExecutors();
      // The null check and reset make a repeated removal harmless.
      if(this.watchers[0] != null) {
         this.watchers[0].dispose();
         this.watchers[0] = null;
      }

   }

   @Override
   public final void ancestorMoved(AncestorEvent event) {
   }
}
