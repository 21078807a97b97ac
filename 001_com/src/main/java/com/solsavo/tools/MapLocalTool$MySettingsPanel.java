package com.solsavo.tools;

import com.xk72.util.BeanUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings page for Map Local. Works like the DNS spoofing page, but its table helper also offers
 * add, remove and up/down reordering of mappings.
 */
class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel<MapLocalConfiguration> {
    private final MapLocalTool$MySettingsPanel$MapLocalMappingTableModel tableModel;
    final MapLocalTool tool;

    MapLocalTool$MySettingsPanel(MapLocalTool tool, String title) {
        super(title, BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_BLURB));
        this.tool = tool;
        setHelp(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_HELP));
        this.tableModel = new MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(this);
        // CheckableTableModel adds a per-row enable checkbox on top of the mapping columns.
        BaseTableHelper<MapLocalMapping> helper = new AddRemoveUpDownTableHelper<>(new CheckableTableModel<>(this.tableModel));
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> {
            // This panel is the dialog parent, unlike useLocation(), which passes null.
            return new MapLocalTool$MapLocalFormPanel(this);
        }));
        helper.attachTo(this);
        this.pMode.bindHelper(helper);
    }

    @Override
    protected @NonNull MapLocalConfiguration getConfiguration() {
        return (MapLocalConfiguration) this.tool.getConfiguration();
    }

    @Override
    protected @NonNull MapLocalConfiguration newConfiguration() {
        return new MapLocalConfiguration();
    }

    @Override
    protected void configurationUpdated() {
        this.tool.update();
    }

    @Override
    protected void populate(MapLocalConfiguration configuration) {
        // Hands the table's rows, including any reordering, back to the configuration.
        configuration.setMappings(this.tableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull MapLocalConfiguration configuration) {
        // The base class applies its settings first. The copy then keeps table edits from changing
        // the live mapping list until populate() runs.
        super.applyConfiguration(configuration);
        this.tableModel.setRows(BeanUtils.cloneAll(configuration.getMappings()));
    }
}
