/*
 * Saves the split pane's divider position to the user interface configuration whenever the watched
 * property changes, using a separate key for each orientation, so horizontal and vertical layouts
 * keep their own divider location.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JSplitPane;

final class SplitPaneDividerListener implements PropertyChangeListener {
   private UserInterfaceConfiguration configuration;
   private AbstractSessionFrame frame;

   SplitPaneDividerListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
      super();
      this.configuration = configuration;
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      // The key follows the pane's orientation at event time; the new value is read as a Number
      // and stored as an int.
      if (this.frame.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
         this.configuration.setInt("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number)propertyChangeEvent.getNewValue()).intValue());
      } else {
         this.configuration.setInt("SessionFrame.splitPlane.dividerLocation.vertical", ((Number)propertyChangeEvent.getNewValue()).intValue());
      }
   }
}
