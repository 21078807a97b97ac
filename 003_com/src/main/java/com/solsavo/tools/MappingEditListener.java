/*
 * Edit callback for the map tool that appends the edited mapping to the given list and switches
 * the tool on if it was off. It then refreshes the tool and saves the configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

import java.util.List;
import java.util.Objects;

final class MappingEditListener implements SettingsFormPanelTableRowEditor$EditListener {
  private List<MapMapping> mappings;
  private MapToolConfiguration configuration;
  private MapTool mapTool;

  MappingEditListener(final MapTool mapTool, final List<MapMapping> mappings, final MapToolConfiguration configuration) {
    this.mappings = mappings;
    this.configuration = configuration;
    this.mapTool = Objects.requireNonNull(mapTool);
  }

  @Override
  public final void updated(final Object o) {
    // The object must be a MapMapping, or the cast throws. The list is changed in place.
    this.mappings.add((MapMapping)o);
    if (!this.configuration.isToolEnabled()) {
      this.configuration.setToolEnabled(true);
    }
    // The tool is updated before the configuration is saved, so the saved state includes the new
    // mapping.
    this.mapTool.update();
    this.mapTool.context.saveConfig();
  }

}
