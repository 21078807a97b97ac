package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyEnabledMenuListener
  implements PropertyChangeListener
{
  /**
   * Defines a CheckboxMenuItem.
   */
  private CheckboxMenuItem cmi;

  /**
   * Creates a new listener.
   * @param cmi CheckboxMenuItem
   */
   ProxyEnabledMenuListener(CheckboxMenuItem cmi)
  {
    this.cmi = cmi;
  }

  /**
   * {@inheritDoc}
   * On a "proxyEnabled" change, sets the state of the checkbox menu item to the new value.
   */
  @Override
  public final void propertyChange(PropertyChangeEvent e)
  {
    // Events for other property names are ignored. The new value must be a non-null Boolean, or
    // unboxing throws.
    if (e.getPropertyName().equals("proxyEnabled"))
    {
      cmi.setState((Boolean) e.getNewValue());
    }
  }

}
