package com.solsavo.gui;

import com.solsavo.macos.MacOSPlatform;
import com.solsavo.macos.MacOSSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Wraps another ActionListener. When the frame is showing in the normal state and no visible macOS
 * dock is reported, the action hides the frame; otherwise the wrapped listener handles the event.
 */
final class HideMinimizedListener implements ActionListener
{
    private CharlesFrame frame;

    private ActionListener listener;

    HideMinimizedListener(CharlesFrame frame, ActionListener listener)
    {
        this.frame = frame;
        this.listener = listener;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // && binds tighter than ||, so the dock is checked only when macOS support is available; a
        // shown, normal frame with a visible dock still delegates.
        if (!frame.isShowing() || frame.getState() != JFrame.NORMAL || MacOSSupport.isAvailable()
                && ((MacOSPlatform.Dock) MacOSSupport.getPlatform()).isVisible())
        {
            listener.actionPerformed(actionevent);
            return;
        }
        frame.setVisible(false);
    }
}
