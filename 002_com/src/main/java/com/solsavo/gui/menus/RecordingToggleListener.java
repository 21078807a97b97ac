/*
 * Toggles recording from the menu: a running recording is stopped by clearing the proxy manager's
 * recording session, and otherwise recording starts into the session of the selected session
 * frame. RecordingMenuItemListener handles the item's label separately.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordingToggleListener implements ActionListener
{
    private CharlesFrame frame;

    RecordingToggleListener(final ProxyMenu menu, final CharlesFrame charlesFrame)
    {
        super();
        frame = charlesFrame;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        if (CharlesContext.getInstance().getProxyManager().getRecordingSession() != null)
        {
            CharlesContext.getInstance().getProxyManager().setRecordingSession((Session2) null);
        }
        else
        {
            final DesktopFrame activeFrame = frame.getSelectedFrame();
            // With no frame selected, or with a frame that is not a session frame, the click does
            // nothing.
            if (activeFrame != null && activeFrame instanceof SessionFrame)
                CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame) activeFrame).getSession());
        }
    }
}
