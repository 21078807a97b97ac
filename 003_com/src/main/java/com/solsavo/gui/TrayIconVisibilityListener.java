package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Mirrors recording changes into the tray checkbox and the tray icon.
 */
final class TrayIconVisibilityListener
  implements PropertyChangeListener
{
  /**
   * Defines a CheckboxMenuItem.
   */
  private CheckboxMenuItem cmi;
  /**
   * Defines a TrayIconUtils.
   */
  private TrayIconUtils icu;
  /**
   * Defines a TrayIcon.
   */
  private TrayIcon trayIcon;

  /**
   * Creates a new listener.
   * @param cmi CheckboxMenuItem
   * @param icu TrayIconUtils
   * @param trayIcon TrayIcon
   */
   TrayIconVisibilityListener(CheckboxMenuItem cmi, TrayIconUtils icu, TrayIcon trayIcon)
  {
    this.cmi = cmi;
    this.icu = icu;
    this.trayIcon = trayIcon;
  }

  /**
   * {@inheritDoc}
   * Refreshes the tray icon state on property change.
   */
  @Override
  public final void propertyChange(PropertyChangeEvent e)
  {
    // When the recording state changes, update the UI
    boolean b = e.getNewValue() != null;

    // Any non-null new value, meaning a recording session is set, counts as recording. The icon is
    // then rebuilt from the shared TrayIconUtils flags.
    cmi.setState(b);
    icu.recording = b;
    trayIcon.setImage(icu.getIcon());
  }

}
