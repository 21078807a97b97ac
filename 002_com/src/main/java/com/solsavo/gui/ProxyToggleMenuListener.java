/*
 * Toggles recording from a checkbox menu item, deciding from the proxy manager's current recording
 * session rather than the event's state. A running recording is stopped and the item unchecked.
 * Otherwise recording goes into the selected session frame's session, or, with no session frame
 * selected, the frame's new-session action runs; both paths check the item.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleMenuListener implements ItemListener {

    ProxyToggleMenuListener(CharlesContext charlesContext, CheckboxMenuItem menuItem, CharlesFrame charlesFrame) {
        ctx = charlesContext;
        this.menuItem = menuItem;
        frame = charlesFrame;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // The early return keeps a stop from falling through into the start branches.
        if (ctx.getProxyManager().getRecordingSession() != null) {
            ctx.getProxyManager().setRecordingSession((Session2) null);
            menuItem.setState(false);
            return;
        }
        DesktopFrame selectedFrame = frame.getSelectedFrame();
        if (selectedFrame != null && (selectedFrame instanceof SessionFrame)) {
            ctx.getProxyManager().setRecordingSession(((SessionFrame) selectedFrame).getSession());
            menuItem.setState(true);
        } else {
            // A new ActionEvent is built from the item event's source and id with a null command,
            // because the action expects an ActionEvent.
            frame.newSessionAction.actionPerformed(new ActionEvent(itemEvent.getSource(), itemEvent.getID(), null));
            menuItem.setState(true);
        }
    }

    private CharlesContext ctx;
    private CharlesFrame frame;
    private CheckboxMenuItem menuItem;
}
