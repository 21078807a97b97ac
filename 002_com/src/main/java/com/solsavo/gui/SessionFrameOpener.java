/*
 * Opens a session frame in the main frame for each session handler callback. A session that is a
 * ValidationRule gets a ValidatorSessionFrame, and any other session gets a plain SessionFrame.
 * The export variant also hands the file to the frame's constructor.
 */
package com.solsavo.gui;

import com.solsavo.SessionHandler;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;
import com.solsavo.validator.ValidationRule;
import com.solsavo.validator.gui.ValidatorSessionFrame;

import java.io.File;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

final class SessionFrameOpener implements SessionHandler {

    SessionFrameOpener(CharlesFrame charlesFrame) {
        Objects.requireNonNull(charlesFrame);
        frame = charlesFrame;
    }

    @Override
    public void exportRecord(@NonNull Session2 session, File file) {
        AbstractSessionFrame sessionFrame;
        // Without this check a validation rule would open in a plain SessionFrame and lose its
        // validator view.
        if (session instanceof ValidationRule)
            sessionFrame = new ValidatorSessionFrame((ValidationRule) session, file);
        else
            sessionFrame = new SessionFrame(session, file);
        // addFrame accepts either kind through the shared AbstractSessionFrame type.
        frame.addFrame(sessionFrame);
    }

    @Override
    public void handleRecord(@NonNull Session2 session) {
        AbstractSessionFrame sessionFrame;
        if (session instanceof ValidationRule)
            sessionFrame = new ValidatorSessionFrame((ValidationRule) session);
        else
            sessionFrame = new SessionFrame(session);
        frame.addFrame(sessionFrame);
    }

    @Override
    public void removeRecord(@NonNull Session2 session) {
        SessionFrame sessionFrame = new SessionFrame(session);
        frame.addFrame(sessionFrame);
    }

    private CharlesFrame frame;
}
