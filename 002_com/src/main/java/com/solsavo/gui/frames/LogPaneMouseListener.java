/*
 * Context menu for the log text area with two toggles, each labelled by the current state when the
 * menu opens. Debug logging changes the startup configuration's logging level: null means off, and
 * turning it on sets LogFrame.defaultLevel. Log to file calls LogFrame.startFileLogging or
 * stopFileLogging, depending on whether the frame's logFileWriter is set. Both press and release
 * are checked, because the platform decides which one is the popup trigger.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.StartupConfiguration;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class LogPaneMouseListener extends MouseAdapter {
    private StartupConfiguration config;
    final LogFrame frame;

    LogPaneMouseListener(final LogFrame frame, final StartupConfiguration config) {
        this.frame = frame;
        this.config = config;
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            this.showPopupMenu(mouseEvent);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            this.showPopupMenu(mouseEvent);
        }
    }

    private void showPopupMenu(MouseEvent mouseEvent) {
        JPopupMenu popup = new JPopupMenu();
        // A null logging level means debug logging is off, so the menu offers to enable it.
        if (config.getLoggingLevel() == null) {
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_ENABLE)) {
                public void actionPerformed(ActionEvent event) {
                    LogPaneMouseListener.this.config.setLoggingLevel(LogFrame.defaultLevel);
                }
            });
        } else {
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_DISABLE)) {
                public void actionPerformed(ActionEvent event) {
                    LogPaneMouseListener.this.config.setLoggingLevel((Level) null);
                }
            });
        }

        popup.addSeparator();
        // The state is read when the menu is built, so the item matches the state at that moment.
        if (LogPaneMouseListener.this.frame.logFileWriter == null) {
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_LOGTOFILE_ENABLE)) {
                public void actionPerformed(ActionEvent event) {
                    frame.startFileLogging();
                }
            });
        } else {
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_LOGTOFILE_DISABLE)) {
                public void actionPerformed(ActionEvent event) {
                    frame.stopFileLogging();
                }
            });
        }

        popup.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
    }
}
