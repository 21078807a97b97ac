/*
 * Builds the Warnings settings panel. Its two checkboxes start from the user interface
 * configuration's prompt-to-save and warn-on-clear flags, and save writes them back. The Reset
 * Warnings button hands its clicks to a ClearPromptsListener bound to this panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class PromptsSettingsPanel extends SettingsPanel {
	private final JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to save sessions");
	private final JCheckBox bPromptToClearSessions = new JCheckBox("Warn when clearing a session");
	private final JButton bResetWarnings = new JButton("Reset Warnings");

	public PromptsSettingsPanel() {
		super("Warnings");

		final UserInterfaceConfiguration cConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		bPromptToSaveSessions.setSelected(cConfig.isPromptToSaveSessions());
		bPromptToClearSessions.setSelected(cConfig.isPromptToClearSession());
		bResetWarnings.addActionListener(new ClearPromptsListener(this));

		setLayout(FormUtils.createCenteredLayout());
		add(bPromptToSaveSessions, "skip");
		add(bPromptToClearSessions, "skip");
		add(bResetWarnings, "grow 0, wmin button, skip");

		UIUtils.styleCheckBox(bPromptToSaveSessions);
		UIUtils.styleCheckBox(bPromptToClearSessions);
	}

	/**
	 * Opens the panel on its own through the inherited test method.
	 */
	public static void main(String[] args) {
		new PromptsSettingsPanel().test();
	}

	/**
	 * Copies both checkbox states into the configuration, which does not change until this runs.
	 * It always reports success.
	 */
	@Override
	public boolean save() {
		UserInterfaceConfiguration cConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		cConfig.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
		cConfig.setPromptToClearSession(bPromptToClearSessions.isSelected());
		return true;
	}
}
