/*
 * Runs when the main frame closes and returns whether closing may go ahead. First it closes every
 * document frame on the desktop. It then saves window geometry or the fullscreen flag to the
 * startup configuration, along with the file chooser's current directory. Last, it removes the
 * tray icon. It returns false only if a document frame vetoes closing while veto is false.
 */
package com.solsavo.gui;

import com.solsavo.BooleanFunction;
import com.solsavo.config.Rectangle;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.utils.FileChooserUtil;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

final class FrameCloseAction implements BooleanFunction {
	private CharlesFrame frame;

	FrameCloseAction(CharlesFrame charlesFrame) {
		this.frame = charlesFrame;
	}

	@Override
	public final boolean apply(final boolean veto) {
		// a copy: each closed frame leaves the desktop's list
		final List documentFrames = new ArrayList(frame.desktop.getFrames());
		for (int i = 0; i < documentFrames.size(); i++) {
			final DesktopFrame documentFrame = (DesktopFrame) documentFrames.get(i);
			try {
				documentFrame.setClosed(true);
			} catch (PropertyVetoException e) {
				// With veto false, the first refusal stops the whole close. With veto true,
				// stepping i back retries the same frame on the next pass.
				if (!veto) return false;
				i--;
			}
		}

		final StartupConfiguration startupConfig = frame.ctx.getConfiguration().getStartupConfiguration();
		try {
			// Geometry is saved only when fullscreen is not already set. A NORMAL window stores
			// its bounds, for example 100,50,1200x800. MAXIMIZED_BOTH only sets the fullscreen
			// flag, and any other state, such as iconified, leaves the configuration as it was.
			if (!startupConfig.isFullscreen()) {
				if (frame.getExtendedState() == Frame.NORMAL) {
					startupConfig.setMainWindow(new Rectangle(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight()));
					startupConfig.setFullscreen(false);
				} else if (frame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
					startupConfig.setFullscreen(true);
				}
			}
		} catch (NoSuchMethodError e) {
			// If the extended-state call is missing at runtime, the current bounds are saved and
			// fullscreen is cleared.
			startupConfig.setMainWindow(new Rectangle(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight()));
			startupConfig.setFullscreen(false);
		}
		JFileChooser fileChooser;
		// The directory is stored only if a file chooser has been created, so a session that never
		// opened one keeps the old setting.
		if ((fileChooser = FileChooserUtil.peekChooser()) != null) {
			File file = fileChooser.getCurrentDirectory();
			startupConfig.setCurrentDirectory(file.getPath());
		}

		// Removing the tray icon also detaches the listeners that install added to this frame.
		TrayIconUtils.uninstall(frame);

		return true;
	}
}
