/*
 * Checked exception for viewer failures, made from a message, a cause, or both.
 */
package com.solsavo.gui.transaction.viewers.lib;

public class TransactionViewerException extends Exception {
   public TransactionViewerException(String message) {
      super(message);
   }

   public TransactionViewerException(String message, Throwable cause) {
      super(message, cause);
   }

   public TransactionViewerException(Throwable cause) {
      super(cause);
   }
}
