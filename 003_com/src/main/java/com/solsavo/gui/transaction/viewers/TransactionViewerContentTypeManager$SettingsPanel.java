package com.solsavo.gui.transaction.viewers;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.xk72.util.BeanUtils;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings page for viewer mappings. Table rows are written back to a configuration through
 * populate.
 */
public class TransactionViewerContentTypeManager$SettingsPanel extends EnabledToolSettingsPanel<ViewerMappingConfiguration> {
	private final TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel tableModel;

	public TransactionViewerContentTypeManager$SettingsPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_BLURB));

		setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_HELP));
		this.tableModel = new TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(this);
		BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(new CheckableTableModel<ContentTypeMapping>(this.tableModel));
		// New rows are edited in a form parented to this panel.
		helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(this)));
		helper.attachTo(this);
		this.pMode.bindHelper(helper);
	}

	@Override
	protected @NonNull ViewerMappingConfiguration getConfiguration() {
		return TransactionViewerContentTypeManager.getOrCreateConfiguration();
	}

	@Override
	protected @NonNull ViewerMappingConfiguration newConfiguration() {
		return new ViewerMappingConfiguration();
	}

	@Override
	protected void populate(ViewerMappingConfiguration config) {
		config.setMappings(this.tableModel.getRows());
	}

	@Override
	protected void configurationUpdated() {
		// Resets the instance held under "Viewer Mappings", which is the one read by a manager
		// built with the no-argument constructor.
		TransactionViewerContentTypeManager.getOrCreateConfiguration().reset();
	}

	@Override
	protected void applyConfiguration(@NonNull ViewerMappingConfiguration configuration) {
		super.applyConfiguration(configuration);
		// The table is given the result of BeanUtils.cloneAll, not the configuration's own list.
		// populate later sets the table's rows as the mappings.
		this.tableModel.setRows(BeanUtils.cloneAll(configuration.getMappings()));
	}
}
