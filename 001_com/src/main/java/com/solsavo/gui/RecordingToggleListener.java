/*
 * Drives recording from a toolbar toggle's selection state. Selecting records into the session of
 * the selected session window; deselecting clears the proxy manager's recording session.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingToggleListener implements ItemListener {
    private CharlesFrame frame;
    private ProxyManager proxyManager;
    private ToolbarHost host;

    RecordingToggleListener(ToolbarHost statusHost, CharlesFrame charlesFrame, ProxyManager proxyManager) {
        this.host = statusHost;
        this.frame = charlesFrame;
        this.proxyManager = proxyManager;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        DesktopFrame selectedFrame;
        // Selecting starts recording only when a session window is
        // selected. Otherwise nothing happens and no session is created.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            if ((selectedFrame = this.frame.getSelectedFrame()) != null && (selectedFrame instanceof SessionFrame)) {
                // The window's existing session becomes the recording target; this listener never
                // creates a session.
                this.proxyManager.setRecordingSession(((SessionFrame) selectedFrame).getSession());
                return;
            }
            return;
        }
        // Deselecting clears only when something is recording, so a deselect while idle makes no
        // setRecordingSession call.
        if (this.proxyManager.getRecordingSession() != null) {
            this.proxyManager.setRecordingSession((Session2) null);
        }
    }
}
