package com.solsavo.gui.transaction.viewers.lib;

/**
 * Runs on the Swing event thread via invokeLater once DebouncedTask decides the refresh still
 * applies.
 */
final class DeferredRefresh implements Runnable {
   private DebouncedTask task;

   DeferredRefresh(DebouncedTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      // A render shown or replaced meanwhile keeps the viewer's content.
      if(this.task.owner.pendingRender == this.task.target) {
         this.task.owner.showProgress();
      }
   }
}
