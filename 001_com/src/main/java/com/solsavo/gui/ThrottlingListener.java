/*
 * Keeps a button's selected state and its Start or Stop Throttling tooltip in step with a boolean
 * property change.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class ThrottlingListener implements PropertyChangeListener {
  private AbstractButton button;

  private ToolbarHost parent;

  ThrottlingListener(final ToolbarHost parent,
                            final AbstractButton button) {
    super();

    this.parent = parent;
    this.button = button;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent e) {
    // The new value is cast to Boolean and unboxed, so a null value throws NullPointerException
    // here before the button is touched.
    final boolean selected = (Boolean)e.getNewValue();
    button.setSelected(selected);
    button.setToolTipText((selected ? "Stop" : "Start") + " Throttling");
  }
}
