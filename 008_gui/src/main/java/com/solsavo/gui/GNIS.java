/*
 * Opens a window in the CharlesFrame for a session model. The two yFVT methods pick a
 * ValidatorSessionFrame when the model is a ValidatorVisitor and a SessionFrame otherwise. One of
 * them also passes the file the session belongs to. Every frame built here goes to frame.addFrame.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.validator.gui.ValidatorSessionFrame;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

final class GNIS implements com.solsavo.qhDa {
	private CharlesFrame frame;

	GNIS(final CharlesFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void yFVT(final com.solsavo.model.@NonNull RUgz sessionModel, final File file) {
		AbstractSessionFrame sessionFrame;
		if (sessionModel instanceof com.solsavo.validator.ValidatorVisitor) {
			sessionFrame = new ValidatorSessionFrame((com.solsavo.validator.ValidatorVisitor)sessionModel, file);
		}
		else {
			sessionFrame = new SessionFrame(sessionModel, file);
		}
		this.frame.addFrame(sessionFrame);
	}

	@Override
	public final void yFVT(final com.solsavo.model.@NonNull RUgz sessionModel) {
		AbstractSessionFrame sessionFrame;
		if (sessionModel instanceof com.solsavo.validator.ValidatorVisitor) {
			sessionFrame = new ValidatorSessionFrame((com.solsavo.validator.ValidatorVisitor) sessionModel);
		}
		else {
			sessionFrame = new SessionFrame(sessionModel);
		}
		this.frame.addFrame(sessionFrame);
	}

	/**
	 * This skips the ValidatorVisitor check, so even a validator model gets a plain SessionFrame
	 * here.
	 */
	@Override
	public final void obqg(final com.solsavo.model.@NonNull RUgz sessionModel) {
		final SessionFrame sessionFrame = new SessionFrame(sessionModel);
		this.frame.addFrame(sessionFrame);
	}
}
