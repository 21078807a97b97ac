/*
 * Handles a checkbox menu item that toggles recording. It ignores the event's own state and
 * decides from the proxy manager instead. If a session is being recorded, recording stops.
 * Otherwise the selected session window's session is recorded, or, with none selected, the frame's
 * new-session action runs. The item's check mark is then set explicitly to match the branch taken.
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

final class ProxyToggleListener2 implements ItemListener {
    private CharlesContext context;
    private CheckboxMenuItem item;
    private CharlesFrame frame;

    ProxyToggleListener2(CharlesContext charlesContext, CheckboxMenuItem checkboxMenuItem, CharlesFrame charlesFrame) {
        this.context = charlesContext;
        this.item = checkboxMenuItem;
        this.frame = charlesFrame;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        DesktopFrame selectedFrame;
        if (this.context.getProxyManager().getRecordingSession() != null) {
            this.context.getProxyManager().setRecordingSession((Session2) null);
            this.item.setState(false);
        } else if ((selectedFrame = this.frame.getSelectedFrame()) != null && (selectedFrame instanceof SessionFrame)) {
            this.context.getProxyManager().setRecordingSession(((SessionFrame) selectedFrame).getSession());
            this.item.setState(true);
        } else {
            // Builds the ActionEvent from the item event's source and id, with a null command
            // string.
            this.frame.newSessionAction.actionPerformed(new ActionEvent(itemEvent.getSource(), itemEvent.getID(), null));
            this.item.setState(true);
        }
    }
}
