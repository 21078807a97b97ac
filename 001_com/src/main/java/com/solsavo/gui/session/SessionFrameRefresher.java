/*
 * Listens to a Swing text document and reruns the frame's sequence filter on every kind of change.
 * Insertions, removals and attribute changes all call triggerSequenceFilter, so the filter follows
 * each edit.
 */
package com.solsavo.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SessionFrameRefresher implements DocumentListener {

    private AbstractSessionFrame frame;

    SessionFrameRefresher(AbstractSessionFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        this.frame.triggerSequenceFilter();
    }


    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.frame.triggerSequenceFilter();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.frame.triggerSequenceFilter();
    }

}
