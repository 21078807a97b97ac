package com.solsavo.gui.lib;

/**
 * The "Don't show again" box of the save prompt: checked, the panel stops prompting to save.
 */
final class SavePromptHandler implements BooleanCallback {

	private final ClosePromptListener owner;

	SavePromptHandler(ClosePromptListener owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(boolean dontShowAgain) {
		if (dontShowAgain) {
			owner.panel.setPromptToSave(false);
		}
	}
}
