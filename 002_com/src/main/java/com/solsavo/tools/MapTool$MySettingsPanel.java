package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.TableHelper;
import com.solsavo.gui.lib.table.RowsTable;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.l10n.Localizer;
import com.xk72.util.ArrayUtils;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings page for the remote-mapping tool: it builds a table over the rule model with add,
 * remove and reorder controls and a row editor that opens a form panel for a row. Rules enter the
 * table through applyConfiguration, after the base class applies its part, and leave through
 * populate, which writes the table rows into the configuration; configurationUpdated then asks the
 * tool to update.
 */
class MapTool$MySettingsPanel extends EnabledToolSettingsPanel<MapToolConfiguration> {

  final MapTool tool;
  private final MapTool$MySettingsPanel$MapMappingTableModel tableModel;


  MapTool$MySettingsPanel(MapTool tool, String name) {
    super(name, Localizer.get(Strings_.TOOLS_MAP_BLURB));
    this.tool = Objects.requireNonNull(tool);

    setHelp(Localizer.get(Strings_.TOOLS_MAP_HELP));

    tableModel = new MapTool$MySettingsPanel$MapMappingTableModel(this);
    TableHelper atrh = new AddRemoveUpDownTableHelper<>(new RowsTable<>(tableModel));
    // A supplier is passed, so the editor builds the form when it needs one, with this panel as
    // its parent.
    atrh.setRowEditor(SettingsFormPanelTableRowEditor.forPanel(() -> new MapTool$MapFormPanel(this)));
    atrh.setParentComponent(this);
    pMode.add(atrh);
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
    tool.update();
  }


  @SuppressWarnings("null")
  @Override
  protected void populate(MapToolConfiguration configuration) {
    // The table's current rows, including added, removed and reordered ones, become the
    // configuration's mapping list.
    configuration.setMappings(tableModel.getRows());
  }

  @Override
  protected void applyConfiguration(@NonNull MapToolConfiguration mapConfiguration) {
    super.applyConfiguration(mapConfiguration);
    tableModel.setRows(ArrayUtils.copyOf(mapConfiguration.getMappings()));
  }

}
