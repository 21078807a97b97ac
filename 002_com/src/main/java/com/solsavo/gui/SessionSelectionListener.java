package com.solsavo.gui;

import com.solsavo.ChangeTarget;
import com.solsavo.gui.lib.ChildFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SessionSelectionListener implements ItemListener {

    private CharlesFrame frame;
    private ChangeTarget changeTarget;

    /**
     * tabFrame is only null-checked, not kept.
     */
    SessionSelectionListener(TabFrame tabFrame, CharlesFrame frame, ChangeTarget changeTarget) {
        super();

        this.frame = frame;
        this.changeTarget = changeTarget;

        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // On selection the target takes the session of the selected frame, but only for a
        // SessionFrame. Otherwise the target is left unchanged.
        if(event.getStateChange() == ItemEvent.SELECTED) {
            ChildFrame childFrame;
            if((childFrame = frame.getSelectedFrame()) != null) {
                if(childFrame instanceof SessionFrame) {
                    SessionFrame sessionFrame = (SessionFrame) childFrame;
                    changeTarget.setSession(sessionFrame.getSession());
                }
            }
        } else {
            // On deselection the session is cleared. The call is skipped when it is already null.
            if(changeTarget.getSession() != null) {
                changeTarget.setSession((Session2) null);
            }
        }
    }
    
}
