/*
 * Implements the desktop contract on macOS by registering two app event listeners with
 * java.awt.Desktop, plus handlers for About, Preferences, Quit and opening files, each given this
 * instance. The visibility listener writes the hidden field, Lombok's @Getter turns it into
 * isHidden, and the open-files handler logs through LOG. install needs a constructed frame, since
 * four of the six handlers call into it.
 */
package com.solsavo.macos.desktop;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.macos.BinaryTransferable;
import com.solsavo.macos.MacOSNative;

import java.awt.Desktop;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class MacDesktopIntegration extends BinaryTransferable implements DesktopIntegration {

  boolean hidden;

  static final Logger LOG = LoggerFactory.getLogger("com.solsavo.macos.gui.MacOSGUIImpl");

  public MacDesktopIntegration() {
    MacOSNative.beginAppNapActivity();
  }

  @Override
  public final void install(final CharlesFrame frame) {
    Desktop.getDesktop().addAppEventListener(new AppVisibilityListener(this));
    Desktop.getDesktop().addAppEventListener(new AppForegroundHandler(this, frame));
    Desktop.getDesktop().setAboutHandler(new AboutMenuHandler(this, frame));
    Desktop.getDesktop().setPreferencesHandler(new PreferencesMenuHandler(this, frame));
    Desktop.getDesktop().setQuitHandler(new QuitMenuHandler(this, frame));
    Desktop.getDesktop().setOpenFileHandler(new OpenFilesDesktopHandler(this));
  }

  @Override
  public final void bringToFront() {
    // Passing true asks macOS to raise all of the application's windows, not only one.
    Desktop.getDesktop().requestForeground(true);
  }

}
