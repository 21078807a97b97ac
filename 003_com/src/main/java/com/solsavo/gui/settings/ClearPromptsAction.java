/*
 * Clears every stored prompt in the configuration's prompt settings when its action fires, through
 * the settings panel's context.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearPromptsAction implements ActionListener {
	private PromptsSettingsPanel panel;

	ClearPromptsAction(PromptsSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		panel.ctx.getConfiguration().getPromptSettings().getPrompts().clear();
	}
}
