/*
 * Mouse listener that closes the given splash window whenever it receives a mouse release. The
 * window must be non-null at construction.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

final class SplashCloseListener extends MouseAdapter {
   private SplashWindow splash;

   SplashCloseListener(SplashWindow splash) {
      Objects.requireNonNull(splash);
      this.splash = splash;
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      this.splash.close();
   }
}
