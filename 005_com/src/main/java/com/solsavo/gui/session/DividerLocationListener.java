/*
 * Saves the split pane divider position each time a divider property change is reported. The
 * pane's current orientation picks which of two settings keys gets the new value, so horizontal
 * and vertical layouts each keep their own position.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

final class DividerLocationListener implements PropertyChangeListener {

  private UserInterfaceConfiguration settings;
  private AbstractSessionFrame frame;

  DividerLocationListener(AbstractSessionFrame frame, UserInterfaceConfiguration settings) {
    this.frame = frame;
    this.settings = settings;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    // Horizontal is saved under the horizontal key. Any other value is saved under the vertical
    // key.
    if (frame.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
      // The event's new value must be a Number. It is narrowed to an int position, and a null or
      // non-numeric value fails the cast or unboxing.
      settings.setInt("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number) e.getNewValue()).intValue());
    } else {
      settings.setInt("SessionFrame.splitPlane.dividerLocation.vertical", ((Number) e.getNewValue()).intValue());
    }
  }

}
