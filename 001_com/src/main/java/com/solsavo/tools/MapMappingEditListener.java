/*
 * Replaces the mapping at a fixed row index in the shared list with the edited value and enables
 * the tool if it was off. It then reapplies the tool and saves the configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor.EditListener;

import java.util.List;

final class MapMappingEditListener implements EditListener {
  private List rows;
  private int row;
  private MapToolConfiguration toggle;
  private MapTool tool;

  MapMappingEditListener(MapTool tool, List rows, int row, MapToolConfiguration toggle) {
    this.tool = tool;
    this.rows = rows;
    this.row = row;
    this.toggle = toggle;
  }

  @Override
  public final void updated(Object value) {
    MapMapping mapping = (MapMapping) value;
    // The row index was captured when editing began. A list that has since shrunk below it makes
    // set throw.
    this.rows.set(this.row, mapping);
    if (!this.toggle.isToolEnabled()) {
      this.toggle.setToolEnabled(true);
    }

    this.tool.update();
    this.tool.context.saveConfig();
  }
}
