/*
 * Enables or disables the recording menu item when the main frame's selected frame changes. The
 * item is enabled only when the new selection is a session frame.
 */
package com.solsavo.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

final class RecordingMenuEnabler implements PropertyChangeListener {

    private JMenuItem menuItem;
    private ProxyMenu menu;

    RecordingMenuEnabler( ProxyMenu menu, JMenuItem menuItem ) {
        this.menu = menu;
        this.menuItem = menuItem;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("selectedFrame")) {
            // While a recording session exists, the item is left untouched, because
            // RecordingMenuItemUpdater keeps it enabled as the stop command. Only when nothing is
            // recording does the selection decide whether start is offered.
            boolean isRecording = com.solsavo.CharlesContext.getInstance().getProxyManager().getRecordingSession() != null;
            if (!isRecording) {
                JComponent frame;
                // A null selection or any frame other than a session frame disables the item.
                if ((frame = (JComponent) event.getNewValue()) != null && frame instanceof com.solsavo.gui.session.SessionFrame) {
                    menuItem.setEnabled(true);
                } else {
                    menuItem.setEnabled(false);
                }
            }
        }
    }

}
