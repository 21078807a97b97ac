/*
 * Handles closing the main frame. It closes each internal desktop frame and returns false if one
 * refuses while force is off. After all frames close, it records the window bounds or the
 * maximized flag unless the startup configuration is fixed, stores the file chooser's current
 * directory, and saves frame state through FrameStateSaver.
 */
package com.solsavo.gui;

import com.solsavo.CloseHandler;
import com.solsavo.config.WindowBounds;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.utils.FileChooserUtils;

import java.beans.PropertyVetoException;
import java.util.List;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

final class DesktopCloseHandler implements CloseHandler
{
    private CharlesFrame frame;

    DesktopCloseHandler(CharlesFrame frame)
    {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final boolean close(boolean force)
    {
        int i;
        List list = frame.desktop.getFrames();
        for (i = 0; i < list.size(); i++)
        {
            DesktopFrame charlesinternalframe = (DesktopFrame) list.get(i);
            try
            {
                // setClosed(true) throws PropertyVetoException when a vetoable listener rejects
                // the close; that is the only exception handled here.
                charlesinternalframe.setClosed(true);
            }
            catch (PropertyVetoException foe)
            {
                // When forced, retry the same frame instead of giving up
                if (force)
                    i--;
                else
                    return false;
            }
        }
        StartupConfiguration windowConfig;
        if (!(windowConfig = frame.ctx.getConfiguration().getStartupConfiguration()).isFixed())
        {
            // Bounds are saved only in the normal state. A maximized window keeps its earlier
            // stored bounds and only sets the flag, and any other state, such as iconified,
            // changes neither.
            if (frame.getExtendedState() == JFrame.NORMAL)
            {
                windowConfig.setWindowBounds(new WindowBounds(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight()));
                windowConfig.setMaximized(false);
            }
            else if (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH)
            {
                windowConfig.setMaximized(true);
            }
        }
        JFileChooser filechooser;
        // The directory is saved only if a chooser already exists, so none is created just to read
        // it.
        if ((filechooser = FileChooserUtils.getExistingChooser()) != null)
            windowConfig.setLastDirectory(
                    filechooser.getCurrentDirectory().getPath());
        FrameStateSaver.save(frame);
        return true;
    }
}
