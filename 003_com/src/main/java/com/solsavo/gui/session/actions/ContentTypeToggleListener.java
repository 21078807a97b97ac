/*
 * Keeps the compose dialog's content-type control enabled only while the selected request method
 * is POST or PUT.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ContentTypeToggleListener implements ItemListener {
   private ComposeDialog dialog;

   ContentTypeToggleListener(ComposeDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public final void itemStateChanged(ItemEvent itemevent) {
      // Deselection events are ignored and only the newly chosen method decides.
      if (itemevent.getStateChange() == ItemEvent.SELECTED) {
         Object newItem = itemevent.getItem();
         // Items are compared as strings by equals, so they must be exactly "POST" or "PUT"; any
         // other item, such as "GET", disables the control.
         if ("POST".equals(newItem) || "PUT".equals(newItem)) {
            this.dialog.contentType.setEnabled(true);
            return;
         }

         // Reached for every selected item that is neither POST nor PUT.
         this.dialog.contentType.setEnabled(false);
      }

   }
}
