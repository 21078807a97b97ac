/*
 * Keeps a tray menu checkbox in step with the external proxy configuration. Only events named
 * "enabled" are used, and their new value, which must be a Boolean, becomes the checkbox state.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ExternalProxyStateListener implements PropertyChangeListener {
  private CheckboxMenuItem checkbox;

  ExternalProxyStateListener(CheckboxMenuItem checkboxMenuItem) {
    this.checkbox = checkboxMenuItem;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent arg0) {
    if (arg0.getPropertyName().equals("enabled")) {
      checkbox.setState((Boolean) arg0.getNewValue());
    }
  }
}
