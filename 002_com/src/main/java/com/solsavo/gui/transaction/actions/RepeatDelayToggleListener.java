/*
 * Shows or hides two delay labels and the settings panel's maxRequestDelay and maxRepeatDelay
 * controls together, according to whether the toggled item became selected. The panel's fields are
 * read on each event, so they must be set before the first toggle.
 */
package com.solsavo.gui.transaction.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.JLabel;

final class RepeatDelayToggleListener implements ItemListener {
	private JLabel requestDelayLabel;
	private JLabel repeatDelayLabel;
	private AdvancedRepeatAction.MySettingsPanel settingsPanel;

	RepeatDelayToggleListener(final AdvancedRepeatAction.MySettingsPanel _settingspanel, final JLabel _requestDelayLabel, final JLabel _repeatDelayLabel) {
		this.requestDelayLabel = _requestDelayLabel;
		this.repeatDelayLabel = _repeatDelayLabel;
		// The panel is checked here because every event dereferences it.
		Objects.requireNonNull(_settingspanel);
		this.settingsPanel = _settingspanel;
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {
		final boolean newState;
		// Deselecting hides all four controls.
		newState = e.getStateChange() == ItemEvent.SELECTED;
		this.requestDelayLabel.setVisible(newState);
		this.settingsPanel.maxRequestDelay.setVisible(newState);
		this.repeatDelayLabel.setVisible(newState);
		this.settingsPanel.maxRepeatDelay.setVisible(newState);
	}
}
