/*
 * Treats any non-null new recording session as recording on. It ticks or clears the checkbox and
 * stores the flag in the shared tray state. It then reloads the icon, which loadIcon picks from
 * that flag.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingStateListener implements PropertyChangeListener {
   private CheckboxMenuItem item;
   private TrayIconUtils tray;
   private TrayIcon trayIcon;

   RecordingStateListener(CheckboxMenuItem item, TrayIconUtils tray, TrayIcon trayIcon) {
      this.item = item;
      this.tray = tray;
      this.trayIcon = trayIcon;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      boolean recording = event.getNewValue() != null;
      this.item.setState(recording);
      // The flag is stored before loadIcon runs because loadIcon reads it to choose the recording
      // or recording-off image.
      this.tray.recording = recording;
      this.trayIcon.setImage(this.tray.loadIcon());
   }
}
