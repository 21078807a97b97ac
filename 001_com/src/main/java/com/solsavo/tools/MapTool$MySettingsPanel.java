package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.BeanUtils;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings panel that edits the tool's mapping list in a table with add, remove, up and down
 * controls.
 */
class MapTool$MySettingsPanel extends EnabledToolSettingsPanel<MapToolConfiguration> {

	private final MapTool$MySettingsPanel$MapMappingTableModel tableModel;
	final MapTool tool;

	MapTool$MySettingsPanel(final MapTool tool, final String title) {
		super(title, BundleUtils.getString(Strings_.TOOLS_MAP_BLURB));

		this.tool = tool;
		setHelp(BundleUtils.getString(Strings_.TOOLS_MAP_HELP));

		tableModel = new MapTool$MySettingsPanel$MapMappingTableModel(this);
		final BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(tableModel);
		// Each row opens a MapFormPanel with this panel as its parent.
		helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new MapTool$MapFormPanel(this)));
		helper.attachTo(this);
		// The table helper is registered as a dependent of the mode panel.
		pMode.bindHelper(helper);
	}

	@Override
	protected @NonNull MapToolConfiguration getConfiguration() {
		return (MapToolConfiguration) tool.getConfiguration();
	}

	@Override
	protected @NonNull MapToolConfiguration newConfiguration() {
		return new MapToolConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		// Makes the tool pick up the saved configuration.
		tool.update();
	}

	@Override
	protected void populate(final MapToolConfiguration c) {
		// The configuration takes the table's rows as its mapping list, in table order.
		c.setMappings(tableModel.getRows());
	}

	@Override
	protected void applyConfiguration(@NonNull final MapToolConfiguration c) {
		super.applyConfiguration(c);
		tableModel.setRows(BeanUtils.cloneAll(c.getMappings()));
	}

}
