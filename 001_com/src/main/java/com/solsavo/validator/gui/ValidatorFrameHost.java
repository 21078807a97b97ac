/*
 * Validator that shows its run in a new session frame. prepare builds the frame from the report
 * and registers it with the application's main frame singleton. Validation continues only while
 * that frame stays open, and name updates are passed on to it. prepare must run before the other
 * two hooks, because it assigns the frame they use.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.AbstractValidator;

import java.util.Objects;

public final class ValidatorFrameHost extends AbstractValidator {
	private ValidatorSessionFrame sessionFrame;

	public ValidatorFrameHost(final ModelNode2[] host) {
		super(host);
	}

	@Override
	protected final void prepare() {
		// requireNonNull throws a NullPointerException here if report is still null.
		sessionFrame = new ValidatorSessionFrame(Objects.requireNonNull(report));
		CharlesFrame.getInstance().addFrame(sessionFrame);
	}

	@Override
	protected final boolean shouldValidate() {
		return !sessionFrame.isClosed();
	}

	@Override
	protected final void updateName() {
		sessionFrame.updateName();
	}
}
