/*
 * Applies an edited map row back to the shared mapping list at a fixed index, switches the tool on
 * if it was off, then refreshes the tool and saves its configuration.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.List;
import java.util.Objects;

final class MapToolEditListener implements SettingsFormPanelTableRowEditor.EditListener {
    private MapTool tool;
    private List mappings;
    private MapToolConfiguration configuration;
    private int index;

    MapToolEditListener(MapTool tool, List mappings, int index, MapToolConfiguration configuration) {
        super();
        this.mappings = mappings;
        this.index = index;
        this.configuration = configuration;
        Objects.requireNonNull(tool);
        this.tool = tool;
    }

    @Override
    public final void updated(Object mapping) {
        MapMapping edited = (MapMapping)mapping;
        this.mappings.set(this.index, edited);
        // Editing any row enables a disabled tool, and update runs before saveConfig, so the tool
        // is refreshed with the new entry before the configuration is saved.
        if (!this.configuration.isToolEnabled()) {
            this.configuration.setToolEnabled(true);
        }

        this.tool.update();
        this.tool.configManager.saveConfig();
    }
}
