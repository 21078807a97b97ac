package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SessionSelectionListener implements ItemListener {

    private CharlesFrame frame;
    private ProxyManager changeTarget;

    SessionSelectionListener(ToolbarHost tabFrame, CharlesFrame frame, ProxyManager changeTarget) {
        super();

        this.frame = frame;
        this.changeTarget = changeTarget;

        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == ItemEvent.SELECTED) {
            DesktopFrame childFrame;
            // When no frame is selected, or the selected frame is not a session frame, selecting
            // changes nothing and recording does not start.
            if((childFrame = frame.getSelectedFrame()) != null) {
                if(childFrame instanceof SessionFrame) {
                    SessionFrame sessionFrame = (SessionFrame) childFrame;
                    changeTarget.setRecordingSession(sessionFrame.getSession());
                }
            }
        } else {
            // Clearing happens only when a session is set, so deselecting while nothing records
            // does nothing.
            if(changeTarget.getRecordingSession() != null) {
                changeTarget.setRecordingSession((Session2) null);
            }
        }
    }
    
}
