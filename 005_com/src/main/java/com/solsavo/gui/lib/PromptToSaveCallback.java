/*
 * Turns off the owner target's prompt-to-save setting when the user ticks don't-show-again; an
 * unticked box changes nothing.
 */
package com.solsavo.gui.lib;

final class PromptToSaveCallback implements DontShowAgainCallback {

	private PromptToSaveHandler owner;

	PromptToSaveCallback(PromptToSaveHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onChoice(boolean dontShowAgain) {
		if (dontShowAgain) {
			owner.target.setPromptToSave(false);
		}
	}
}
