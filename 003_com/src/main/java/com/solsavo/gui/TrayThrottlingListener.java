package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Mirrors throttling changes into the tray checkbox and the tray icon.
 */
final class TrayThrottlingListener
  implements PropertyChangeListener
{
  /**
   * Defines the menuItem in use.
   * This is a CheckboxMenuItem.
   */
  private CheckboxMenuItem menuItem;

  /**
   * Defines the icon calculation utils.
   */
  private TrayIconUtils icu;
  /**
   * Defines the trayIcon in use.
   * This is a TrayIcon.
   */
  private TrayIcon trayIcon;

  /**
   * Creates a new listener instance.
   * @param menuItem The menu item.
   * @param icu The icon utils
   * @param trayIcon The tray icon.
   */
   TrayThrottlingListener(CheckboxMenuItem menuItem, TrayIconUtils icu, TrayIcon trayIcon)
  {
    this.menuItem = menuItem;
    this.icu = icu;
    this.trayIcon = trayIcon;
  }

  /**
   * {@inheritDoc}
   * Updates the throttling state.
   */
  @Override
  public final void propertyChange(PropertyChangeEvent e)
  {
    // Must be a non-null Boolean, or unboxing throws.
    boolean enabled = (Boolean) e.getNewValue();

    menuItem.setState(enabled);
    // The flag is stored before getIcon, because the icon is built from the shared TrayIconUtils
    // flags for both throttling and recording.
    icu.throttling = enabled;
    trayIcon.setImage(icu.getIcon());
  }

}
