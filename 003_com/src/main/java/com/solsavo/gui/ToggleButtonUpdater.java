package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

final class ToggleButtonUpdater
  implements PropertyChangeListener
{
  /**
   * Defines a JToggleButton.
   */
  private JToggleButton button;
  /**
   * Defines the display name.
   */
  private String displayName;

  /**
   * Creates a new listener.
   * @param th {@link ToolbarHost}
   * @param button JToggleButton
   * @param displayName Display name
   */
   ToggleButtonUpdater(ToolbarHost th, JToggleButton button, String displayName)
  {
    this.button = button;
    this.displayName = displayName;

    // Only checked for null; it is not stored.
    Objects.requireNonNull(th);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void propertyChange(PropertyChangeEvent e)
  {
    // Must be a non-null Boolean. If the state differs, setSelected fires the button's item
    // listener, which passes the same value back to the platform support.
    boolean b = (Boolean) e.getNewValue();
    button.setSelected(b);
    button.setToolTipText((b ? "Stop " : "Start ") + displayName);
  }
}
