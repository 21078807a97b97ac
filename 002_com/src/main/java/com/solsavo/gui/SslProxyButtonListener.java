/*
 * Mirrors a Boolean property change onto a toolbar toggle button. The new value sets the selected
 * state, and the tooltip offers the opposite action: true gives Stop SSL Proxying.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;

final class SslProxyButtonListener implements PropertyChangeListener {
   private AbstractButton button;

   SslProxyButtonListener(ToolbarHost frame, AbstractButton button) {
      this.button = button;
      Objects.requireNonNull(frame);
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      boolean enabled = (Boolean)event.getNewValue();
      this.button.setSelected(enabled);
      this.button.setToolTipText((enabled ? "Stop" : "Start") + " SSL Proxying");
   }
}
