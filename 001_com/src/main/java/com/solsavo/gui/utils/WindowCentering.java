/*
 * Positions windows. centerWindow centers a window horizontally on a visible owner and aligns
 * their top edges; without one it centers the window on the first screen device. getScreensBounds
 * unions the bounds of all screens.
 */
package com.solsavo.gui.utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import org.eclipse.jdt.annotation.NonNull;

public final class WindowCentering {
	public static void centerWindow(@NonNull final Window w) {
		if(w.getOwner() != null && w.getOwner().isVisible()) {
			Point pt = w.getOwner().getLocation();
			// Example: an owner at x=100 with width 800 and a window of width 400 gives x = 100 +
			// 400 - 200 = 300.
			w.setLocation(
				(int)(pt.x + (w.getOwner().getWidth() / 2.0) - (w.getWidth() / 2.0)),
				pt.y);
		}else{
			GraphicsDevice[] monitors =
				GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			Rectangle monitor = monitors.length > 0? monitors[0].getDefaultConfiguration().getBounds() : null;
			if(monitor != null) {
				w.setLocation(
					(int)(monitor.x + (monitor.width / 2.0) - (w.getWidth() / 2.0)),
					(int)(monitor.y + (monitor.height / 2.0) - (w.getHeight() / 2.0)));
			}
		}
	}

	/**
	 * Returns a rectangle representing the bounds of all screen devices.
	 * Does not filter out areas not visible on-screen. Take note.
	 */
	public static @NonNull Rectangle getScreensBounds() {
		// Starts as an empty rectangle at the origin, so the union always includes 0,0, and with
		// no devices the result is 0x0.
		Rectangle allScreenBounds = new Rectangle();
		for(GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			allScreenBounds = allScreenBounds.union(device.getDefaultConfiguration().getBounds());
		}
		return allScreenBounds;
	}
}
