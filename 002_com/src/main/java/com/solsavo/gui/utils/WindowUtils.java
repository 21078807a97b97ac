/*
 * Positions windows relative to their owner or the screen, and computes the area covered by all
 * screens together.
 */
package com.solsavo.gui.utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import org.eclipse.jdt.annotation.NonNull;

public final class WindowUtils {

	public static void centerWindow(@NonNull Window w) {
		if (w.getOwner() != null && w.getOwner().isVisible()) {
			Point location = w.getOwner().getLocation();
			// With a visible owner the window is centred horizontally on it and top-aligned: owner
			// at x=100, 800 wide, with a 400 wide window gives x=300.
			w.setLocation((int) (location.x + w.getOwner().getWidth() / 2.0 - w.getWidth() / 2.0),
					location.y);
			return;
		}
		GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices();
		// Otherwise the first screen device is used; with no devices the location stays unchanged.
		Rectangle screenBounds = screenDevices.length > 0 ? screenDevices[0]
				.getDefaultConfiguration().getBounds()
				: null;
		if (screenBounds != null) {
			w.setLocation((int) (screenBounds.x + screenBounds.width / 2.0 - w.getWidth() / 2.0),
					(int) (screenBounds.y + screenBounds.height / 2.0 - w.getHeight() / 2.0));
		}
	}

	public static @NonNull Rectangle getAllScreensBounds() {
		Rectangle maxBounds = new Rectangle();
		for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices()) {
			maxBounds = maxBounds.union(gd.getDefaultConfiguration().getBounds());
		}
		return maxBounds;
	}

}
