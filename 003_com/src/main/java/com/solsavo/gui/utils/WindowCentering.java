/*
 * Positions windows relative to their owner or to the screen, and reports the combined bounds of
 * all screens.
 */
package com.solsavo.gui.utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import org.eclipse.jdt.annotation.NonNull;

public final class WindowCentering {

    public static void centerOnOwner(@NonNull Window window) {
        // With a visible owner, the window is centred horizontally on it and aligned with its top
        // edge: an owner at (100,80) that is 800 wide and a window 400 wide give (300,80).
        // Otherwise the window is centred on the first screen device, and with no device the
        // location is left unchanged.
        if (window.getOwner() != null && window.getOwner().isVisible()) {
            Point ownerPos = window.getOwner().getLocation();
            window.setLocation((int)(ownerPos.x + (window.getOwner().getWidth() / 2.0) - (window.getWidth() / 2.0)), ownerPos.y);
            return;
        }

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle winBounds;
        if ((winBounds = devices.length > 0 ? devices[0].getDefaultConfiguration().getBounds() : null) != null) {
            int x = (int)(winBounds.x + (winBounds.width / 2.0) - (window.getWidth() / 2.0));
            int y = (int)(winBounds.y + (winBounds.height / 2.0) - (window.getHeight() / 2.0));
            window.setLocation(x, y);
        }
    }

    /**
     * Returns the union of every screen device's default configuration bounds. No devices gives an
     * empty rectangle at the origin.
     */
    public static @NonNull Rectangle getAllScreensBounds() {
        Rectangle bounds = new Rectangle();
        GraphicsDevice[] devices;
        int deviceCount = (devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()).length;
        for (int i = 0; i < deviceCount; ++i) {
            bounds = bounds.union(devices[i].getDefaultConfiguration().getBounds());
        }
        return bounds;
    }

}
