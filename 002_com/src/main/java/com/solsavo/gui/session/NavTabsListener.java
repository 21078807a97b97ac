/*
 * Whenever the navigator tab selection changes, lays the frame out again and saves the selected
 * tab's title in the user interface configuration under the navTabs mode key.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabsListener implements ChangeListener {
   private UserInterfaceConfiguration configuration;
   private AbstractSessionFrame frame;

   NavTabsListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
      super();
      this.configuration = configuration;
      this.frame = (AbstractSessionFrame)Objects.requireNonNull(frame);
   }

   @Override
   public final void stateChanged(ChangeEvent changeEvent) {
      this.frame.applyOrientation();
      // The title text is saved, not the index, so the stored value depends on the tab labels.
      this.configuration.setString("SessionFrame.navTabs.mode", this.frame.navTabs.getTitleAt(this.frame.navTabs.getSelectedIndex()));
   }
}
