/*
 * Ties the maximum messages field on the recording limits panel to its "limit messages" check box.
 * On every item change, the field is enabled exactly when the box is selected.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LimitsEnableListener implements ItemListener {
	private RecordingSettingsPanel settingsPanel;
	private RecordingSettingsPanel.LimitsPanel limitsPanel;

	LimitsEnableListener(RecordingSettingsPanel.LimitsPanel limitsPanel, RecordingSettingsPanel settingsPanel) {
		this.limitsPanel = limitsPanel;
		this.settingsPanel = settingsPanel;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		this.limitsPanel.fMaxMessages.setEnabled(this.limitsPanel.cbLimitMessages.isSelected());
	}
}
