/*
 * Base settings panel for tools that run either on all locations or only on selected ones. The
 * two-argument constructor builds a scope control and a locations table, binds them together, and
 * lays out optional help text, the scope panel, any subclass additions and then the table.
 * updateConfiguration copies the enabled flag, the scoped flag and the table rows into a
 * configuration, and applyConfiguration copies them back.
 */
package com.solsavo.tools.gui;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.util.BeanUtils;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractSelectedHostsToolSettingsPanel<T extends AbstractSelectedHostsToolConfiguration> extends AbstractImportExportSettingsPanel<T> {

  private LocationsTableHelper hostsTable;

  protected ToolScopeControl pMode;

  private String help;

  /**
   * This constructor leaves pMode and hostsTable unassigned.
   */
  public AbstractSelectedHostsToolSettingsPanel(final String title) {
    super(title);
  }

  public AbstractSelectedHostsToolSettingsPanel(final String title, final String help) {
    this(title);
    this.help = help;

    pMode = new ToolScopeControl(getTitle(), 2);
    hostsTable = new LocationsTableHelper();

    pMode.bindBoolean(hostsTable);
    if (this.help != null) {
      add(FormUtils.createWideTextArea(this.help));
    }
    add(pMode.getPanel());
    // This runs from within this constructor, before the subclass constructor body, so subclass
    // fields are not yet assigned here.
    afterModePanel();

    hostsTable.attachTo(this);
  }

  protected abstract void afterModePanel();

  @Override
  protected void updateConfiguration(@NonNull final T configuration) {
    configuration.setToolEnabled(pMode.isEnabled());
    configuration.setUseSelectedLocations(pMode.isScoped());
    configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
  }

  @Override
  protected void applyConfiguration(@NonNull final T configuration) {
    pMode.setEnabledState(configuration.isToolEnabled());
    pMode.setScoped(configuration.isUseSelectedLocations());
    // The patterns are wrapped in a fresh list, so the table model holds its own list rather than
    // the configuration's collection.
    hostsTable.getModel().setRows(new java.util.ArrayList<>(configuration.getLocations().getLocationPatterns()));
  }
}
