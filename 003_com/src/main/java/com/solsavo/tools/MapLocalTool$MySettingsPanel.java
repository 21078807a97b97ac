/*
 * Settings panel for the Map Local tool that edits a table of mappings and moves them between that
 * table and a MapLocalConfiguration. applyConfiguration loads the configuration's mappings into
 * the table after passing them through BeanUtils.cloneAll. populate writes the table rows back
 * into a configuration, and configurationUpdated then asks the tool to update. The table helper
 * supplies add, remove and reorder controls, and new rows are created through a form panel bound
 * to this panel.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.bundle.StringResources;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.TableModelAdapter;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.xk72.util.BeanUtils;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel<MapLocalConfiguration> 
{
  private final MapLocalTool$MySettingsPanel$MapLocalMappingTableModel tableModel;
  final MapLocalTool tool;

  MapLocalTool$MySettingsPanel(MapLocalTool tool, String name) {
    // The tool is null-checked and stored before the super constructor runs, so any override
    // reached from the base constructor finds it already set.
    this.tool = Objects.requireNonNull(tool);
    super(name, StringResources.getString(Strings_.TOOLS_MAPLOCAL_BLURB));
    this.setHelp(StringResources.getString(Strings_.TOOLS_MAPLOCAL_HELP));

    this.tableModel = new MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(this);

    // The helper works on the table model through an adapter, so its row operations change the
    // same rows that populate later reads.
    final AddRemoveUpDownTableHelper<MapLocalMapping> tableHelper = new AddRemoveUpDownTableHelper<MapLocalMapping>(new TableModelAdapter<MapLocalMapping>(this.tableModel));
    tableHelper.setRowCreator(SettingsFormPanelTableRowEditor.create(() -> new MapLocalTool$MapLocalFormPanel(this)));
    tableHelper.addTo(this);

    // The helper is registered with the inherited pMode after it has been added to the panel.
    this.pMode.addTableHelper(tableHelper);
  }

  @Override
  protected @NonNull MapLocalConfiguration getConfiguration() {
    return (MapLocalConfiguration)this.tool.getConfiguration();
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
  protected void populate(final MapLocalConfiguration configuration) {
    // Replaces the configuration's mapping list with the table's current rows.
    configuration.setMappings(this.tableModel.getRows());
  }

  @Override
  protected void applyConfiguration(@NonNull MapLocalConfiguration configuration) {
    super.applyConfiguration(configuration);
    // The base settings are applied first, and only then are the table rows replaced.
    this.tableModel.setRows(BeanUtils.cloneAll(configuration.getMappings()));
  }
}
