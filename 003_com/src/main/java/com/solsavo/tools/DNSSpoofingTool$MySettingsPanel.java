package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.BeanUtils;

import org.eclipse.jdt.annotation.NonNull;

class DNSSpoofingTool$MySettingsPanel extends EnabledToolSettingsPanel<DnsSpoofingConfiguration> {

	private final DNSSpoofingTool tool;
	private final DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel tableModel;

	DNSSpoofingTool$MySettingsPanel(DNSSpoofingTool tool, String name) {
		super(name, BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_BLURB));
		this.tool = tool;
		setHelp(BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_HELP));
		tableModel = new DNSSpoofingTool$MySettingsPanel$DNSSpoofingTableModel(this);

		BaseTableHelper helper = new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
		// Each new row is edited in a fresh form panel, with this panel serving as both owner and
		// parent component.
		helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel(this, this)));
		helper.attachTo(this);
		pMode.bindHelper(helper);
	}

	@Override
	protected @NonNull DnsSpoofingConfiguration getConfiguration() {
		// The cast holds because getConfigurationClass names DnsSpoofingConfiguration for this
		// tool.
		return (DnsSpoofingConfiguration) tool.getConfiguration();
	}

	@Override
	protected @NonNull DnsSpoofingConfiguration newConfiguration() {
		return new DnsSpoofingConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(DnsSpoofingConfiguration configuration) {
		// The whole row list replaces the configuration's spoofs on save; setSpoofs rejects a null
		// list.
		configuration.setSpoofs(tableModel.getRows());
	}

	@Override
	protected void applyConfiguration(@NonNull DnsSpoofingConfiguration configuration) {
		super.applyConfiguration(configuration);
		tableModel.setRows(BeanUtils.cloneAll(configuration.getSpoofs()));
	}

}
