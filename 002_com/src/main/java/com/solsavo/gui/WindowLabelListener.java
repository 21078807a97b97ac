/*
 * Keeps the tray show/hide label in step with iconification: restoring the window makes the item
 * offer hiding, and minimizing it makes the item offer showing.
 */
package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowLabelListener extends WindowAdapter {
   private MenuItem item;

   WindowLabelListener(MenuItem item) {
      this.item = item;
   }

   @Override
   public final void windowDeiconified(WindowEvent event) {
      this.item.setLabel("Hide Charles");
   }

   @Override
   public final void windowIconified(WindowEvent event) {
      this.item.setLabel("Show Charles");
   }
}
