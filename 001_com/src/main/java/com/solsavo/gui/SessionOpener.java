/*
 * Opens a frame window for each session this listener is notified about. For imported sessions, a
 * GroupVisitor gets a validator session frame and anything else gets a plain session frame. The
 * source file is passed along when the import came from one. Every created session gets a plain
 * session frame.
 */
package com.solsavo.gui;

import com.solsavo.SessionListener;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;
import com.solsavo.validator.GroupVisitor;
import com.solsavo.validator.gui.ValidatorSessionFrame;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

final class SessionOpener implements SessionListener {
    private CharlesFrame frame;

    SessionOpener(CharlesFrame frame) {
        this.frame = frame;
    }

    /**
     * Same type choice as sessionImported, but the file the session was read from is handed to the
     * new frame as well.
     */
    @Override
    public final void sessionImportedFrom(@NonNull Session2 session, File fileBeingOpened) {
        AbstractSessionFrame sessionFrame;
        if (session instanceof GroupVisitor) {
            sessionFrame = new ValidatorSessionFrame((GroupVisitor) session, fileBeingOpened);
        } else {
            sessionFrame = new SessionFrame(session, fileBeingOpened);
        }
        frame.addFrame(sessionFrame);
    }

    @Override
    public final void sessionImported(@NonNull Session2 session) {
        AbstractSessionFrame sessionFrame;
        if (session instanceof GroupVisitor) {
            sessionFrame = new ValidatorSessionFrame((GroupVisitor) session);
        } else {
            sessionFrame = new SessionFrame(session);
        }
        frame.addFrame(sessionFrame);
    }

    /**
     * The GroupVisitor check is not made here, so even a validator group would open in a plain
     * SessionFrame.
     */
    @Override
    public final void sessionCreated(@NonNull Session2 session) {
        SessionFrame sessionFrame = new SessionFrame(session);
        frame.addFrame(sessionFrame);
    }
}
