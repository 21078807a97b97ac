/*
 * Appends the row saved in a settings table editor as a new map mapping. It switches the tool on
 * if it was off, then re-applies the tool and saves the config, in that order.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.List;

final class MapEditListener implements SettingsFormPanelTableRowEditor.EditListener
{
	private List entries;
	private MapToolConfiguration configuration;
	private MapTool tool;

	MapEditListener(MapTool tool, List entries, MapToolConfiguration configuration)
	{
		this.tool = tool;
		this.entries = entries;
		this.configuration = configuration;
	}

	@Override
	public final void updated(Object object)
	{
		// The cast throws ClassCastException if the editor returns anything other than a
		// MapMapping.
		entries.add((MapMapping)object);
		if (!configuration.isToolEnabled())
			configuration.setToolEnabled(true);
		tool.update();
		tool.context.saveConfig();
	}
}
