package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TabPropertyListener implements PropertyChangeListener {
  private TabbedDesktopPane pane;

  TabPropertyListener(TabbedDesktopPane pane) {
    this.pane = pane;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    // Only changes to true are forwarded. The source must be a DesktopFrame and the new value a
    // Boolean.
    if (evt.getPropertyName().equals("closed")) {
      if (((Boolean) evt.getNewValue()).booleanValue()) {
        this.pane.frameClosed((DesktopFrame) evt.getSource());
      }
    } else if (evt.getPropertyName().equals("selected") && ((Boolean) evt.getNewValue()).booleanValue()) {
      this.pane.frameSelected((DesktopFrame) evt.getSource());
    }
  }
}
