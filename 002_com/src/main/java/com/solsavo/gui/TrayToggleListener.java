/*
 * Installs the tray icon when a Boolean property turns true and removes it when the property turns
 * false. Because both calls check the static holder, a repeated value in the same direction does
 * nothing.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class TrayToggleListener implements PropertyChangeListener {
   private CharlesFrame frame;

   TrayToggleListener(CharlesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      if ((Boolean)event.getNewValue()) {
         TrayIconUtils.install(this.frame);
      } else {
         TrayIconUtils.uninstall(this.frame);
      }

   }
}
