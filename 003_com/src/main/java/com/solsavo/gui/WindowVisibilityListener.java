package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps one show/hide menu item labelled with the opposite of the window's current visibility.
 * Only hidden and shown events change the label.
 */
final class WindowVisibilityListener
  extends ComponentAdapter
{
  /**
   * Defines a MenuItem.
   */
  private MenuItem menuItem;

  /**
   * Creates a new listener.
   * @param cmi MenuItem
   */
   WindowVisibilityListener(MenuItem cmi)
  {
    this.menuItem = cmi;
  }

  /**
   * {@inheritDoc}
   * Labels the menu item to show the window when it is hidden.
   */
  @Override
  public final void componentHidden(ComponentEvent e)
  {
    menuItem.setLabel("Show Charles");
  }

  /**
   * {@inheritDoc}
   * Labels the menu item to hide the window when it is shown.
   */
  @Override
  public final void componentShown(ComponentEvent e)
  {
    // when it's open, menu item should close it.
    menuItem.setLabel("Hide Charles");
  }

}
