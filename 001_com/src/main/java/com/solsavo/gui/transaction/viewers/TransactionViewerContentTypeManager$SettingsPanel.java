/*
 * Settings page for the viewer mapping tool, which edits the mapping list in a table.
 * applyConfiguration fills the table model from ListUtils.copy of the stored mappings. populate
 * writes the table rows back into a configuration. configurationUpdated notifies the listeners of
 * the shared stored configuration. Rows are edited in a ViewerContentTypeMappingFormPanel that is
 * created through the row editor supplier.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.ListUtils;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionViewerContentTypeManager$SettingsPanel extends EnabledToolSettingsPanel<ViewerContentTypeMappingConfiguration> {

    private final TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel tableModel;

    public TransactionViewerContentTypeManager$SettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_BLURB));
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_HELP));
        final TransactionViewerContentTypeManager$SettingsPanel settingsPanel = this;
        // The table model is created before the helper that wraps it, and applyConfiguration later
        // replaces its rows.
        this.tableModel = new TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(settingsPanel);
        final BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(new CheckableTableModel<>(this.tableModel));
        // The supplier builds a new form panel for each row edit, with this settings panel as its
        // parent component.
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(this)));
        helper.attachTo(this);
        this.pMode.addTableHelper(helper);
    }

    @Override
    @NonNull
    protected ViewerContentTypeMappingConfiguration getConfiguration() {
        // Returns the shared configuration stored under Viewer Mappings. The configuration is
        // created if it is missing, and a null mapping list is replaced.
        return TransactionViewerContentTypeManager.getMappingConfiguration();
    }

    @Override
    @NonNull
    protected ViewerContentTypeMappingConfiguration newConfiguration() {
        return new ViewerContentTypeMappingConfiguration();
    }

    @Override
    protected void populate(final ViewerContentTypeMappingConfiguration configuration) {
        // The rows currently in the table become the configuration's mapping list, in table order,
        // so the order in the table is the order used for matching.
        configuration.setMappings(this.tableModel.getRows());
    }

    @Override
    protected void configurationUpdated() {
        // The notice goes to the stored configuration, not to the instance that populate filled.
        TransactionViewerContentTypeManager.getMappingConfiguration().notifyConfigurationChanged();
    }

    @Override
    protected void applyConfiguration(@NonNull final ViewerContentTypeMappingConfiguration configuration) {
        super.applyConfiguration(configuration);
        // super runs first, and only then are the table rows replaced from the configuration's
        // mappings.
        this.tableModel.setRows(ListUtils.copy(configuration.getMappings()));
    }
}
