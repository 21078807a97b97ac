/*
 * Change listener built with the Rewrite settings panel and its tool; on each state change it
 * reads the panel's pMode option panel into a local variable.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsPanelChangeListener implements ChangeListener {
	private RewriteTool tool;
	private RewriteTool$MySettingsPanel settingsPanel;

	SettingsPanelChangeListener(RewriteTool$MySettingsPanel settingsPanel, RewriteTool tool) {
		this.settingsPanel = settingsPanel;
		this.tool = tool;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		var val = settingsPanel.pMode;
	}
}
