/*
 * Appends a newly edited mapping to the shared row list and switches the tool on if it was off. It
 * then reapplies the tool and saves the configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor.EditListener;

import java.util.List;

final class MapLocalAddListener implements EditListener {
  private List rows;
  private MapLocalConfiguration toggle;
  private MapLocalTool mapLocalTool;

  MapLocalAddListener(MapLocalTool mapLocalTool, List rows, MapLocalConfiguration toggle) {
    this.mapLocalTool = mapLocalTool;
    this.rows = rows;
    this.toggle = toggle;
  }

  @Override
  public final void updated(Object value) {
    MapLocalMapping mapping = (MapLocalMapping) value;
    this.rows.add(mapping);
    // Adding a row always leaves the tool enabled.
    if (!this.toggle.isToolEnabled()) {
      this.toggle.setToolEnabled(true);
    }

    // The tool is updated before saving, so the new row takes effect even if saving fails.
    this.mapLocalTool.update();
    this.mapLocalTool.context.saveConfig();
  }
}
