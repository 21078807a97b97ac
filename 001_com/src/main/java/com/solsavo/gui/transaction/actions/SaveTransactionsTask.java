/*
 * Writes each transaction's decoded response body to its mapped file, stepping a progress monitor
 * and asking before it overwrites a file. The files are visited in list order, and each file is
 * the key to its record in the transactions map. The monitor is closed in a finally block. After
 * the loop a notice is queued if no file was written.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveTransactionsTask implements Runnable {
   private List files;
   private ProgressMonitor monitor;
   private Map transactions;
   /**
    * Package-visible so that the empty-responses notifier can use the event's source as its dialog
    * parent.
    */
   final ActionEvent event;
   private SaveTransactionsAction action;
   
   SaveTransactionsTask(SaveTransactionsAction action, List files, ProgressMonitor monitor, Map transactions, ActionEvent event) {
      this.action = action;
      this.files = files;
      this.monitor = monitor;
      this.transactions = transactions;
      this.event = event;
   }
   
   public final void run() {
      int count = 0;
      int success = 0;
      boolean all = false;
      
      try {
         for (Iterator iterator=files.iterator();iterator.hasNext();) {
            // Cancel is checked only before each file, so a file that is already being written
            // finishes before the loop stops.
            if (monitor.isCanceled()) break;
            
            final File file = (File) iterator.next();
            final TransactionRecord rq = (TransactionRecord) transactions.get(file);
            // The count is 1-based, so the third file sets the monitor's progress to 3.
            count++;
            
            monitor.setProgress(count);
            monitor.setNote(rq.getFileName());
            
            // Once Replace All is chosen, all stays true and later existing files are overwritten
            // without asking. Option indices follow the order of the button label array, and
            // closing the dialog returns CLOSED_OPTION, which is handled like Cancel.
            if (!all && file.exists()) {
               final int opt = ExtendedJOptionPane.showOptionDialog((Component) event.getSource(), "A file named \"" + file.getAbsolutePath() + "\" already exists.", "Replace Existing File", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace All", "Replace", "Skip", "Cancel"}, "Replace All");
               if (opt==0) {
                  /* Replace All */
                  all = true;
               }
               else if (opt==1) {
                  /* Replace */
               }
               else if (opt==2) {
                  /* Skip */
                  continue;
               }
               else if (opt==3 || opt==JOptionPane.CLOSED_OPTION) {
                  /* Cancel */
                  break;
               }
            }
               
            byte[] rs = rq.getDecodedResponseBody();
            // Missing parent directories are created first, so a path into a new folder can be
            // opened for writing.
            file.getParentFile().mkdirs();
            
            try (FileOutputStream fos = new FileOutputStream(file)) {
               fos.write(rs);
               fos.flush();
            }
            
            success++;
         }
      } catch (IOException e) {
         SwingUtilities.invokeLater(new ExportErrorDialog(this, e));
      } finally {
         monitor.close();
      }

      // This runs after the finally block, so the notice also follows a cancel, an all-skipped run
      // or an error. For example, an I/O failure on the first file queues both the error and the
      // empty notice.
      if (success==0) {
         SwingUtilities.invokeLater(new EmptyResponsesNotifier(this));
      }
   }
}
