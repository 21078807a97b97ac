/*
 * Settings page for the local-mapping tool: it builds a table over the mapping model with add,
 * remove and reorder controls and a row editor that opens a form panel for a row. Mappings enter
 * the table through applyConfiguration, which first lets the base class apply its part, and leave
 * through populate, which writes the table rows into the configuration; configurationUpdated then
 * asks the tool to update.
 */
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

class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel<MapLocalConfiguration> {

  final MapLocalTool tool;
  private final MapLocalTool$MySettingsPanel$MapLocalMappingTableModel tableModel;

  MapLocalTool$MySettingsPanel(MapLocalTool tool, String name) {
    super(name, Localizer.get(Strings_.TOOLS_MAPLOCAL_BLURB));
    this.tool = Objects.requireNonNull(tool);

    setHelp(Localizer.get(Strings_.TOOLS_MAPLOCAL_HELP));

    tableModel = new MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(this);
    TableHelper atrh = new AddRemoveUpDownTableHelper<>(new RowsTable<>(tableModel));
    // A supplier is passed, so the editor builds the form when it needs one, with this panel as
    // its parent.
    atrh.setRowEditor(SettingsFormPanelTableRowEditor.forPanel(() -> new MapLocalTool$MapLocalFormPanel(this)));
    atrh.setParentComponent(this);
    pMode.add(atrh);
  }

  @Override
  protected @NonNull MapLocalConfiguration getConfiguration() {
      return (MapLocalConfiguration) tool.getConfiguration();
  }

  @Override
  protected @NonNull MapLocalConfiguration newConfiguration() {
    return new MapLocalConfiguration();
  }

  @Override
  protected void configurationUpdated() {
    tool.update();
  }

  @SuppressWarnings("null")
  @Override
  protected void populate(MapLocalConfiguration configuration) {
    // The table's current rows, including added, removed and reordered ones, become the
    // configuration's mapping list.
    configuration.setMappings(tableModel.getRows());
  }

  @Override
  protected void applyConfiguration(@NonNull MapLocalConfiguration configuration) {
    super.applyConfiguration(configuration);
    tableModel.setRows(ArrayUtils.copyOf(configuration.getMappings()));
  }
}
