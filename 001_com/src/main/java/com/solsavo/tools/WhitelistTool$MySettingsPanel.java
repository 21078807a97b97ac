/*
 * Settings panel for the whitelist tool, made of a blocking-action selector and an editable table
 * of locations. The applyConfiguration method copies a stored configuration into these controls.
 * The populate method reads them back into a configuration, and configurationUpdated makes the
 * tool reapply its settings. Both controls are registered with pMode.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.LocationList;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

class WhitelistTool$MySettingsPanel extends EnabledToolSettingsPanel<BlacklistToolConfiguration> {
  private static final long serialVersionUID = 1L;

  final WhitelistTool tool;

  private final JComboBox<String> actionSelector;
  private final LocationsTableHelper hostsTable;

  WhitelistTool$MySettingsPanel(WhitelistTool tool, String toolName) {
    super(toolName, BundleUtils.getString(Strings_.TOOLS_WHITELIST_BLURB));
    this.tool = tool;

    setHelp(BundleUtils.getString(Strings_.TOOLS_WHITELIST_HELP));
    actionSelector = new JComboBox<>();
    // The item order matters. The selected index is stored as the action number and later restored
    // by index, so 0 means drop the connection and 1 means return a 403 response.
    actionSelector.addItem("Drop connection");
    actionSelector.addItem("Return 403 response");
    final EnableAwareJPanel actionPanel = new EnableAwareJPanel(FormUtils.createCenteredLayout());
    actionPanel.add(new JLabel("Blocking action:"));
    actionPanel.add(actionSelector);
    // The action row is registered with pMode, as the hosts table is below, before it is added to
    // the panel.
    pMode.register(actionPanel);
    add(actionPanel);
    hostsTable = new LocationsTableHelper();
    pMode.register(hostsTable);
    hostsTable.attachTo(this);
  }

  @Override
  protected @NonNull BlacklistToolConfiguration getConfiguration() {
    // The tool's current configuration is assumed to be a BlacklistToolConfiguration. Any other
    // type fails this cast.
    return (BlacklistToolConfiguration) tool.getConfiguration();
  }

  @Override
  protected @NonNull BlacklistToolConfiguration newConfiguration() {
    return new BlacklistToolConfiguration();
  }

  @Override
  protected void configurationUpdated() {
    // After the configuration changes, the tool updates itself so the new settings take effect.
    tool.update();
  }

  @Override
  protected void populate(BlacklistToolConfiguration config) {
    config.setAction(actionSelector.getSelectedIndex());
    // The table's current rows are copied into a new LocationList on the configuration.
    config.setLocations(new LocationList(hostsTable.getModel().getRows()));
  }

  @Override
  protected void applyConfiguration(@NonNull BlacklistToolConfiguration config) {
    // The base class applies its own part first. Then the action index and the location rows are
    // loaded, and the table's previous rows are replaced.
    super.applyConfiguration(config);
    actionSelector.setSelectedIndex(config.getAction());
    hostsTable.getModel().setRows(com.xk72.util.CollectionUtils.toList(config.getLocations().getItems()));
  }

}
