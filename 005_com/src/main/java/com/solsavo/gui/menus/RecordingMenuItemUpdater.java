/*
 * Listens to the proxy manager's recordingSession property and to the name property of the session
 * frame being recorded. When recording starts, the item shows the stop text followed by the
 * session frame's name in parentheses. When recording stops, the item returns to the start text
 * and its enablement follows the currently selected frame, as in RecordingMenuEnabler.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.Strings_;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class RecordingMenuItemUpdater implements PropertyChangeListener {

    private JMenuItem menuItem;
    private com.solsavo.gui.CharlesFrame frame;
    private ProxyMenu menu;

    RecordingMenuItemUpdater( ProxyMenu menu, JMenuItem menuItem, com.solsavo.gui.CharlesFrame frame ) {
        this.menu = menu;
        this.menuItem = menuItem;
        this.frame = frame;
    }

    @Override
    public final void propertyChange( PropertyChangeEvent evt ) {
        if (evt.getPropertyName().equals("recordingSession")) {
            if (evt.getNewValue() != null) {
                Session2 old;
                // The listener is first detached from the previous session's frame, so renaming a
                // session that is no longer recorded stops changing the label.
                if ((old = (Session2) evt.getOldValue()) != null) {
                    SessionFrame f = com.solsavo.gui.CharlesFrame.getInstance().findSessionFrame(old);
                    if (f != null)
                        f.removePropertyChangeListener("name", this);
                }

                menuItem.setEnabled(true);
                Session2 s = (Session2) evt.getNewValue();
                SessionFrame sf = com.solsavo.gui.CharlesFrame.getInstance().findSessionFrame(s);
                // If no frame is found for the new session, the item is still enabled but its text
                // is left as it was.
                if(sf != null) {                
                    menuItem.setText(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_STOP) + " (" + sf.getName() + ")");
                    // Registering for name lets the branch below refresh the label on rename. For
                    // example, renaming the frame to Session 2 makes the text the stop string
                    // followed by " (Session 2)".
                    sf.addPropertyChangeListener("name", this);
                }
            }
            else {
                Session2 old;
                if ((old = (Session2) evt.getOldValue()) != null) {
                    SessionFrame f = com.solsavo.gui.CharlesFrame.getInstance().findSessionFrame(old);
                    if (f != null)
                        f.removePropertyChangeListener("name", this);
                }
                com.solsavo.gui.lib.DesktopFrame frame;
                // With no recording running, start is offered only when a session frame is
                // selected.
                if ((frame = this.frame.getSelectedFrame()) != null && frame instanceof com.solsavo.gui.session.SessionFrame) {
                    menuItem.setEnabled(true);
                    
                } else {
                    menuItem.setEnabled(false);
                }
                menuItem.setText(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_START));
            }
        }
        else if (evt.getPropertyName().equals("name")) {
            // Name events arrive only from the recorded session frame registered above, and the
            // new name replaces the text in parentheses.
            menuItem.setText(com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_STOP) + " (" + evt.getNewValue() + ")");
        }
    }
}
