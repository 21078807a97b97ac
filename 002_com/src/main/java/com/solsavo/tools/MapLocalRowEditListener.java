/*
 * Once a row edit finishes, puts the edited entry back at its row index, turns the tool on if it
 * was off, then refreshes the tool and saves the settings.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

import java.util.List;
import java.util.Objects;

/**
 * Listens for the row editor finishing.
 */
final class MapLocalRowEditListener implements SettingsFormPanelTableRowEditor$EditListener {
	private int rowIndex;
	private List rows;
	private MapLocalConfiguration configuration;
	private MapLocalTool tool;

	MapLocalRowEditListener(MapLocalTool tool, List rows, int rowIndex, MapLocalConfiguration configuration) {
		this.rows = rows;
		this.rowIndex = rowIndex;
		this.configuration = configuration;
		this.tool = Objects.requireNonNull(tool);
	}

	@Override
	public final void updated(Object arg) {
		MapLocalEntry map = (MapLocalEntry) arg;
		// set replaces in place, so rowIndex must still be a valid index into rows or this throws.
		this.rows.set(this.rowIndex, map);

		if (!this.configuration.isToolEnabled())
			this.configuration.setToolEnabled(true);

		this.tool.update();
		this.tool.settings.saveConfig();
	}
}
