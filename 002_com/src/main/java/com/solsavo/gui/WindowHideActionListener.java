/*
 * Hides the frame when it is showing, in the normal state and not hidden through the macOS
 * integration; in every other case it passes the event to the wrapped listener.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacOSIntegration;
import com.solsavo.macos.desktop.ApplicationHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowHideActionListener implements ActionListener {

    WindowHideActionListener(CharlesFrame frame, ActionListener actionListener) {
        this.frame = frame;
        listener = actionListener;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A state other than 0 (Frame.NORMAL) means the frame is iconified. Because && binds
        // tighter than ||, the hidden check runs only when macOS integration is available.
        if(!frame.isShowing() || frame.getState() != 0 || MacOSIntegration.isAvailable() && ((ApplicationHandler) MacOSIntegration.getHandler()).isHidden()) {
            listener.actionPerformed(actionEvent);
        } else {
            frame.setVisible(false);
        }
    }

    private ActionListener listener;
    private CharlesFrame frame;
}
