/*
 * Window listener for the main CharlesFrame. Closing the window calls the context's exit with
 * status 0. Minimising hides the frame when minimise-to-tray is on, a tray icon is installed and
 * the Windows native library is loaded.
 */
package com.solsavo.gui;

import com.solsavo.windows.WindowsNativeLoader;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class MainWindowListener extends WindowAdapter {

    private CharlesFrame frame;

    MainWindowListener(final CharlesFrame frame) {
        super();

        Objects.requireNonNull(frame);

        this.frame = frame;
    }

    @Override
    public final void windowClosing(final WindowEvent e) {
        frame.ctx.exit(0, false);
    }

    @Override
    public final void windowIconified(final WindowEvent e) {
        // Unless all three hold, the window simply stays minimised.
        if (frame.ctx.getConfiguration().getUserInterfaceConfiguration().isMinimiseToTray() && TrayIconUtils.isInstalled() && WindowsNativeLoader.isCharlesLibLoaded()) {
            frame.setVisible(false);
        }
    }
}
