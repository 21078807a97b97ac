/*
 * Keeps the recording menu item's label and enabled state in step with the recording session. A
 * recordingSession change moves this listener's "name" subscription from the old session's frame
 * to the new one, so a later rename of the recording frame arrives here as a "name" event and
 * rewrites the label. With no recording session, the item is enabled only while a session frame is
 * selected.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class RecordingMenuItemListener implements PropertyChangeListener
{
    private JMenuItem menuItem;
    private CharlesFrame frame;

    RecordingMenuItemListener(final ProxyMenu menu, final JMenuItem item, final CharlesFrame charlesFrame)
    {
        super();
        menuItem = item;
        frame = charlesFrame;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent e)
    {
        if (e.getPropertyName().equals("recordingSession"))
        {
            final Session2 oldSession = (Session2) e.getOldValue();
            // Unhooks from the previous session's frame first, so renaming a session that is no
            // longer recording cannot overwrite the label.
            if (oldSession != null)
            {
                final SessionFrame ff = CharlesFrame.getInstance().findSessionFrame(oldSession);
                if (ff != null)
                    ff.removePropertyChangeListener("name", this);
            }

            if (e.getNewValue() != null)
            {
                menuItem.setEnabled(true);
                final Session2 session = (Session2) e.getNewValue();
                final SessionFrame ff = CharlesFrame.getInstance().findSessionFrame(session);
                // If no frame is found for the session, the item is still enabled but its text
                // keeps its previous value and no name listener is added.
                if (ff != null)
                {
                    // For a frame named Session 1 this gives the stop text followed by " (Session
                    // 1)".
                    menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_STOP) + " (" + ff.getName() + ')');

                    ff.addPropertyChangeListener("name", this);
                }
            }
            else
            {
                final DesktopFrame selectedFrame = frame.getSelectedFrame();
                if (selectedFrame == null || !(selectedFrame instanceof SessionFrame))
                {
                    menuItem.setEnabled(false);
                }
                else
                    menuItem.setEnabled(true);
                menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_START));
            }
        }
        else if (e.getPropertyName().equals("name"))
            menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_RECORDING_STOP) + " (" + e.getNewValue() + ')');
    }
}
