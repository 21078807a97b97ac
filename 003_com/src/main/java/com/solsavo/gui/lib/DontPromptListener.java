/*
 * Turns off the save prompt on the owning panel when the don't-show-again answer is true.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

final class DontPromptListener implements OptionCallback {

    private PromptSaveVetoListener owner;

    DontPromptListener(PromptSaveVetoListener owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void onAnswer(boolean value) {
        // A false answer leaves the panel's prompt setting as it was.
        if (value) {
            owner.panel.setPromptToSave(false);
        }
    }
}
