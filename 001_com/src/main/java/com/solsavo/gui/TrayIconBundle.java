/*
 * Holds what install attached, so that uninstall can remove the icon from the tray and detach each
 * listener from the frame. appEventRegistration is null when MacOSManager was not available at
 * install time.
 */
package com.solsavo.gui;

import com.solsavo.macos.AppEventRegistration;

import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;

final class TrayIconBundle {
	public final TrayIcon trayIcon;
	public final WindowAdapter windowListener;
	public final ComponentAdapter componentListener;
	public final AppEventRegistration appEventRegistration;

	TrayIconBundle(TrayIcon trayIcon, WindowAdapter windowAdapter, ComponentAdapter componentAdapter, AppEventRegistration appEventRegistration) {
		this.trayIcon = trayIcon;
		this.windowListener = windowAdapter;
		this.componentListener = componentAdapter;
		this.appEventRegistration = appEventRegistration;
	}
}
