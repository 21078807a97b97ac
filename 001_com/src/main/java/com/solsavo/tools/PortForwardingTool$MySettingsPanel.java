/*
 * Provides the port-forwarding settings page: a blurb, a mode panel for enabling the tool, and an
 * editable table of forwardings. applyConfiguration loads a configuration into the mode panel and
 * the table. updateConfiguration writes them back into a configuration, and configurationUpdated
 * then has the tool re-apply it.
 */
package com.solsavo.tools;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.FormUtils;
import com.xk72.util.ListUtils;

import org.eclipse.jdt.annotation.NonNull;

public class PortForwardingTool$MySettingsPanel extends AbstractImportExportSettingsPanel<PortForwardingConfiguration>
{
	private final ToolModePanel modePanel;
	private final PortForwardingTool$MySettingsPanel$PortForwardingTableModel tableModel;
	final PortForwardingTool tool;

	public PortForwardingTool$MySettingsPanel(PortForwardingTool tool, String name)
	{
		this.tool = tool;
		super(name);
		setHelp(BundleUtils.Bundle.getString(Strings_.TOOLS_PORTFORWARDING_HELP));
		modePanel = new ToolModePanel(getTitle(), 1);
		tableModel = new PortForwardingTool$MySettingsPanel$PortForwardingTableModel(this);

		// The table helper works on a checkable wrapper around the row model. Each row edit builds
		// a fresh form panel whose parent component is this panel.
		BaseTableHelper<HostPortSpec> helper = new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
		helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new PortForwardingTool$MySettingsPanel$PortForwardingFormPanel(this, this)));

		add(FormUtils.createWideTextArea(BundleUtils.Bundle.getString(Strings_.TOOLS_PORTFORWARDING_BLURB)));

		add(modePanel.getPanel());
		helper.attachTo(this);
		modePanel.bindHelper(helper);
	}

	@Override
	protected @NonNull PortForwardingConfiguration getConfiguration()
	{
		return (PortForwardingConfiguration) tool.getConfiguration();
	}

	@Override
	protected @NonNull PortForwardingConfiguration newConfiguration()
	{
		return new PortForwardingConfiguration();
	}

	@Override
	protected void updateConfiguration(@NonNull PortForwardingConfiguration configuration)
	{
		// The mode panel's enabled state is stored as the configuration's active flag, which
		// PortForwardingTool.update reads to start or stop forwarding.
		configuration.setActive(modePanel.isToolEnabled());
		configuration.setPortForwardings(tableModel.getRows());
	}

	@Override
	protected void applyConfiguration(@NonNull PortForwardingConfiguration configuration)
	{
		modePanel.setToolEnabled(configuration.getActive());
		tableModel.setRows(ListUtils.copyList(configuration.getPortForwardings()));
	}

	@Override
	protected void configurationUpdated()
	{
		// Restarts or stops the forwarder to match the configuration just saved.
		tool.update();
	}

}
