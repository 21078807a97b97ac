/*
 * Input stream with no content: every read reports end of input by returning -1, even when zero
 * bytes are requested.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.io.InputStream;

final class EmptyInputStream extends InputStream {
   private AbstractTransactionViewer owner;

   EmptyInputStream(AbstractTransactionViewer owner) {
      this.owner = owner;
   }

   @Override
   public final int read() {
      return -1;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) {
      return -1;
   }

   @Override
   public final int read(byte[] buffer) {
      return -1;
   }
}
