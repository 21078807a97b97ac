/*
 * Takes a saved row from a table row editor as a MapLocalMapping and appends it to the shared
 * list. It then turns the tool on if it was off, updates the tool and saves the configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

import java.util.List;

final class MapLocalEditListener implements SettingsFormPanelTableRowEditor$EditListener {

	MapLocalEditListener(MapLocalTool tool, List items, MapLocalConfiguration configuration) {
		super();
		this.items = items;
		this.configuration = configuration;
		this.tool = tool;
	}

	private List items;
	private MapLocalConfiguration configuration;
	private MapLocalTool tool;

	@Override
	final public void updated(Object row) {
		MapLocalMapping mapping = (MapLocalMapping) row;
		// The row is appended without checking whether the list already holds it.
		items.add(mapping);

		if (!configuration.isToolEnabled())
			configuration.setToolEnabled(true);
		tool.update();
		tool.context.saveConfig();
	}

}
