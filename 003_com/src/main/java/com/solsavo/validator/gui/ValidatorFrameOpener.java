/*
 * Runs a validation over the given model nodes. When the validation completes, it opens a
 * ValidatorSessionFrame on the inherited visitor session and registers that frame with the
 * application's main frame. Later progress checks stop once the user has closed that frame, and a
 * failure refreshes the frame's name.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidationTask;

import java.util.Objects;

public final class ValidatorFrameOpener
extends ValidationTask {
    private ValidatorSessionFrame openFrame;

    public ValidatorFrameOpener(ModelNode2[] abstractDocumentArray) {
        super(abstractDocumentArray);
    }

    @Override
	protected final void onValidated() {
        // requireNonNull makes a missing visitor fail here instead of inside the frame.
        this.openFrame = new ValidatorSessionFrame(Objects.requireNonNull(this.visitor));
        CharlesFrame.getInstance().addFrame(this.openFrame);
    }

    @Override
	protected final boolean shouldValidate() {
        // Returning false once the frame is closed stops further validation work for a window
        // nobody sees.
        if (this.openFrame.isClosed()) {
            return false;
        }
        return true;
    }

    @Override
	protected final void onValidationFailed() {
        // Refreshes the title so that its counts reflect the failure.
        this.openFrame.updateName();
    }
}
