package com.solsavo.gui;

import com.solsavo.windows.WindowsUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class MainWindowListener extends WindowAdapter {

    private CharlesFrame frame;

    MainWindowListener(CharlesFrame frame) {
        super();

        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        // Closing the main window exits with status 0.
        frame.ctx.exit(0, false);
    }

    @Override
    public final void windowIconified(WindowEvent event) {
        // Hides the window only when minimize-to-tray is on, a tray icon is installed and
        // WindowsUtils reports support.
        if(frame.ctx.getConfiguration().getTrayConfiguration().isMinimizeToTray() && TrayIconUtils.isInstalled() && WindowsUtils.isSupported()) {
            frame.setVisible(false);
        }
    }

}
