/*
 * Implements the model persister callbacks by opening a session window in the main frame; nothing
 * is written. Sessions that are validator visitors get a validator window and all others a plain
 * session window. saveTo also hands the file to the new window.
 */
package com.solsavo.gui;

import com.solsavo.ModelPersister;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;
import com.solsavo.validator.ValidatorVisitor;
import com.solsavo.validator.gui.ValidatorSessionFrame;

import java.io.File;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

final class SessionFrameOpener implements ModelPersister {
	private CharlesFrame frame;

	SessionFrameOpener(CharlesFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void saveTo(@NonNull Session2 session, File file) {
		AbstractSessionFrame sessionFrame;
		// The runtime type of the session picks the window class, and the file is passed to
		// whichever window is built.
		if (session instanceof ValidatorVisitor) {
			sessionFrame = new ValidatorSessionFrame((ValidatorVisitor) session, file);
		} else {
			sessionFrame = new SessionFrame(session, file);
		}
		this.frame.addFrame(sessionFrame);
	}

	@Override
	public final void save(@NonNull Session2 session) {
		AbstractSessionFrame sessionFrame;
		if (session instanceof ValidatorVisitor) {
			sessionFrame = new ValidatorSessionFrame((ValidatorVisitor) session);
		} else {
			sessionFrame = new SessionFrame(session);
		}

		this.frame.addFrame(sessionFrame);
	}

	@Override
	public final void delete(@NonNull Session2 s) {
		// delete opens a plain session window for the session, with no validator check and no
		// file.
		SessionFrame sessionFrame = new SessionFrame(s);
		this.frame.addFrame(sessionFrame);
	}
}
