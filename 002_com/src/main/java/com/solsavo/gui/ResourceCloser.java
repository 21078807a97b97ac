/*
 * Runnable that closes the context's splash window and then drops the context's reference to it.
 */
package com.solsavo.gui;

import java.util.Objects;

final class ResourceCloser implements Runnable {
   private CharlesGUIContext holder;

   ResourceCloser(CharlesGUIContext holder) {
      Objects.requireNonNull(holder);
      this.holder = holder;
   }

   @Override
   public final void run() {
      this.holder.splashWindow.close();
      this.holder.splashWindow = null;
   }
}
