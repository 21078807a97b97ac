package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.macos.MacOSImpl;
import com.solsavo.macos.MacOSNative;

import java.awt.Desktop;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacOSDesktopIntegration extends MacOSImpl implements DesktopIntegration {

    @Generated static final Logger logger = LoggerFactory.getLogger("com.solsavo.macos.gui.MacOSGUIImpl");

    boolean hidden;

    public MacOSDesktopIntegration() {
        MacOSNative.beginAppNapActivity();
    }

    @Override
    public final void installHandlers(CharlesFrame frame) {
        Desktop.getDesktop().addAppEventListener(new AppVisibilityListener(this));
        Desktop.getDesktop().addAppEventListener(new AppForegroundHandler(this, frame));
        Desktop.getDesktop().setAboutHandler(new AboutRequestHandler(this, frame));
        Desktop.getDesktop().setPreferencesHandler(new PreferencesRequestHandler(this, frame));
        Desktop.getDesktop().setQuitHandler(new QuitRequestHandler(this, frame));
        Desktop.getDesktop().setOpenFileHandler(new OpenFilesRequestHandler(this));
    }

    @Override
    public final void requestForeground2() {
        Desktop.getDesktop().requestForeground(true);
    }

    @Override
    @Generated
    public final boolean isHidden() {
        return this.hidden;
    }
}
