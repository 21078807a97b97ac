/*
 * Builds an error message box saying that no responses were saved, parented to the source
 * component of the save task's triggering event; the task posts it with invokeLater when nothing
 * was written.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

final class EmptyResponsesNotifier implements Runnable {
   private SaveTransactionsTask task;
   
   EmptyResponsesNotifier(SaveTransactionsTask task) {
      this.task = task;
   }
   
   /**
    * Happens on the Swing thread.
    */
   @Override
   public final void run() {
      ExtendedJOptionPane.showMessage((Component) this.task.event.getSource(), "No responses were found to save.", "Save All", JOptionPane.ERROR_MESSAGE);
   }
}
