/*
 * Reruns the session frame's structure filter on every document change, whether an insert, a
 * removal or an attribute change, so filtering follows each edit.
 */
package com.solsavo.gui.session;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SessionDocumentListener implements DocumentListener {
    private AbstractSessionFrame frame;

    /**
     * Constructor for SessionDocumentListener.
     * @param frame The session frame whose structure filter is triggered.
     */
    SessionDocumentListener(AbstractSessionFrame frame) {
        super();
        // A null frame fails at construction rather than on the first document event.
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    /** {@inheritDoc} */
    @Override
    public final void changedUpdate(DocumentEvent event) {
        frame.triggerStructureFilter();
    }

    /** {@inheritDoc} */
    @Override
    public final void insertUpdate(DocumentEvent event) {
        frame.triggerStructureFilter();
    }

    /** {@inheritDoc} */
    @Override
    public final void removeUpdate(DocumentEvent event) {
        frame.triggerStructureFilter();
    }
}
