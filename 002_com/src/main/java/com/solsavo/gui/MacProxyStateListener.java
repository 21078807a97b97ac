/*
 * Keeps a tray checkbox in step with the macOS proxy service: only events for the proxyEnabled
 * property are applied, and their new value is cast to Boolean and set as the item's state.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MacProxyStateListener implements PropertyChangeListener {
   private CheckboxMenuItem item;

   MacProxyStateListener(CheckboxMenuItem item) {
      this.item = item;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      if (event.getPropertyName().equals("proxyEnabled")) {
         this.item.setState((Boolean)event.getNewValue());
      }

   }
}
