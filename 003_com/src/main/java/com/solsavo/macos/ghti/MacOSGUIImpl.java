/*
 * Connects the main frame to java.awt.Desktop. Construction begins an App Nap activity.
 * setupHandlers registers listeners and handlers for hide and unhide, foreground, About,
 * Preferences, quit and open-file events. isHidden reads the flag that the hide events keep
 * current.
 */
package com.solsavo.macos.ghti;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.macos.tBhd;
import com.solsavo.macos.MacOSNative;

import java.awt.Desktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacOSGUIImpl extends tBhd implements MacOSIntegration {
    static final Logger logger = LoggerFactory.getLogger("com.solsavo.macos.gui.MacOSGUIImpl");
    /**
     * Written by AppHiddenTracker from desktop events and read by isHidden; it is false until the
     * first hide event arrives.
     */
    boolean appHidden;

    public MacOSGUIImpl() {
        MacOSNative.beginAppNapActivity();
    }

    @Override
    public final void setupHandlers(final CharlesFrame frame) {
        Desktop.getDesktop().addAppEventListener(new AppHiddenTracker(this));
        Desktop.getDesktop().addAppEventListener(new AppForegroundHandler(this, frame));
        Desktop.getDesktop().setAboutHandler(new AboutActionHandler(this, frame));
        Desktop.getDesktop().setPreferencesHandler(new PreferencesActionHandler(this, frame));
        Desktop.getDesktop().setQuitHandler(new QuitRequestHandler(this, frame));
        Desktop.getDesktop().setOpenFileHandler(new OpenFilesHandlerImpl(this));
    }

    @Override
    public final void requestForeground2() {
        Desktop.getDesktop().requestForeground(true);
    }

    @Override
    public final boolean isHidden() {
        return appHidden;
    }
}
