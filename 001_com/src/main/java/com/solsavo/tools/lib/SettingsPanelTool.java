package com.solsavo.tools.lib;

import com.solsavo.gui.settings.SettingsPanel;

import javax.swing.Action;

/**
 * Settings panel handling for tools
 *
 */
public abstract class SettingsPanelTool extends AbstractCharlesTool {
	protected ToolSettingsPanelAction settingsAction;

	public SettingsPanelTool(String name) {
		super(name);
	}

	/** may return null; the settings action then toggles the tool instead */
	public abstract SettingsPanel getSettingsPanel();

	/**
	 * Created once and reused, so its label comes from the first call to
	 * getSettingsPanelActionName.
	 */
	@Override
	public Action getAction() {
		if (settingsAction == null) {
			settingsAction = new ToolSettingsPanelAction(this);
		}

		return settingsAction;
	}

	public abstract boolean hasSettingsPanel();

	public String getSettingsPanelActionName() {
		if (hasSettingsPanel()) {
			// The ellipsis shows that the action opens a dialog, e.g. "Tool" becomes "Tool…".
			return getName() + '\u2026';
		}

		return getName();
	}
}
