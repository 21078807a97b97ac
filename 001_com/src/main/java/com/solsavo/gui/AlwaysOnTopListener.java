/*
 * Mirrors a property change onto the frame: the event's new value, which must be a Boolean,
 * becomes the frame's always-on-top setting.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class AlwaysOnTopListener implements PropertyChangeListener {
  private CharlesFrame frame;

  AlwaysOnTopListener(CharlesFrame frame) {
    this.frame = frame;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent arg0) {
    frame.setAlwaysOnTop((Boolean) arg0.getNewValue());
  }
}
