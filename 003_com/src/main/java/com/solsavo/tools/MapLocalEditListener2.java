/*
 * Row-edit callback for Map Local. When an edited mapping is saved, it replaces the row at the
 * index captured at creation and switches the tool on if it was off. It then reapplies the tool
 * and persists the configuration, in that order, so the saved state matches what is running.
 */
package com.solsavo.tools;

import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor.EditListener;

import java.util.List;

final class MapLocalEditListener2 implements EditListener {
    private List rows;
    private int rowIndex;
    private MapLocalConfiguration toolConfiguration;
    private MapLocalTool tool;

    MapLocalEditListener2(final MapLocalTool t, final List r, final int i, final MapLocalConfiguration configuration) {
        rows = r;
        rowIndex = i;
        toolConfiguration = configuration;
        tool = t;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void updated(final Object value) {
        rows.set(rowIndex, (MapLocalMapping) value);
        if (!toolConfiguration.isToolEnabled()) {
            toolConfiguration.setToolEnabled(true);
        }
        tool.update();
        tool.context.saveConfig();
    }
}
