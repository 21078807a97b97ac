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
    // Only changes to true are forwarded. The source must be a DocumentFrame and the new value a
    // Boolean.
    if (evt.getPropertyName().equals("closed")) {
      if (((Boolean) evt.getNewValue()).booleanValue()) {
        this.pane.frameClosed((DocumentFrame) evt.getSource());
      }
    } else if (evt.getPropertyName().equals("selected") && ((Boolean) evt.getNewValue()).booleanValue()) {
      this.pane.frameSelected((DocumentFrame) evt.getSource());
    }
  }
}
