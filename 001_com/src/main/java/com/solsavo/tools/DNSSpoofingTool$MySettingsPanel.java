/*
 * Settings page for the DNS spoofing tool. It shows the spoof entries in a table and opens a
 * DNSSpoofFormPanel to edit a row. applyConfiguration loads a configuration's spoofs into the
 * table, and populate writes the table rows back into a configuration. configurationUpdated then
 * asks the tool to update. The tool's current configuration is read through getConfiguration, cast
 * to DnsSpoofingConfiguration.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;

import org.eclipse.jdt.annotation.NonNull;

class DNSSpoofingTool$MySettingsPanel extends EnabledToolSettingsPanel<DnsSpoofingConfiguration> {
    private final DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel tableModel;
    final DNSSpoofingTool tool;

    DNSSpoofingTool$MySettingsPanel(DNSSpoofingTool tool, String title) {
        super(title, BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_BLURB));
        this.tool = tool;
        setHelp(BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_HELP));
        this.tableModel = new DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel(this);
        // The row model is wrapped in a CheckableTableModel before the helper sees it. The
        // tableModel field keeps the unwrapped model, which is used for getRows and setRows.
        BaseTableHelper<DnsSpoofEntry> helper = new BaseTableHelper<>(new CheckableTableModel<>(this.tableModel));
        // The supplier builds a new form panel on each call, and this settings panel serves as
        // both its owner and its dialog parent.
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> {
            return new DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel(this, this);
        }));
        helper.attachTo(this);
        this.pMode.register(helper);
    }

    @Override
    protected @NonNull DnsSpoofingConfiguration getConfiguration() {
        return (DnsSpoofingConfiguration) this.tool.getConfiguration();
    }

    @Override
    protected @NonNull DnsSpoofingConfiguration newConfiguration() {
        return new DnsSpoofingConfiguration();
    }

    @Override
    protected void configurationUpdated() {
        this.tool.update();
    }

    @Override
    protected void populate(DnsSpoofingConfiguration configuration) {
        configuration.setSpoofs(this.tableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull DnsSpoofingConfiguration configuration) {
        super.applyConfiguration(configuration);
        // This runs after the superclass handling. The table receives the result of
        // CollectionUtils.copyOf applied to the stored spoofs.
        this.tableModel.setRows(com.xk72.util.CollectionUtils.copyOf(configuration.getSpoofs()));
    }
}
