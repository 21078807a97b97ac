/*
 * Page listing hosts to be recorded, held in a LocationsTableHelper. Loading sorts the
 * configuration's record hosts into the table; saving wraps the table's current rows in a new
 * HostsConfiguration and stores it as the record hosts.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.HostsConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.LocationComparator;
import com.xk72.util.BeanUtils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

class RecordingSettingsPanel$IncludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel
{
  private final LocationsTableHelper includeTable;
  
  RecordingSettingsPanel$IncludePanel(final com.solsavo.gui.settings.RecordingSettingsPanel owner)
  {
    super(owner, BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_NAME));
    this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_HELP));
    
    includeTable = new LocationsTableHelper();
    includeTable.setTitle(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_BLURB));
    // The page itself is registered to hear row changes from the table.
    includeTable.setRowListener(this);
  }
  
  protected void internalExportToConfiguration(@NonNull RecordingConfiguration u)
  {
    // Whatever rows the model holds, an empty list included, replace the previous record hosts
    // outright.
    u.setRecordHosts(new HostsConfiguration(includeTable.getModel().getRows()));
  }
  
  protected void internalApplyConfiguration(@NonNull RecordingConfiguration u)
  {
    List recordHosts = BeanUtils.cloneAll(u.getRecordHosts().getHosts());
    // Sorting acts on the list cloneAll returns, so the table shows hosts in LocationComparator
    // order whatever order the configuration keeps.
    Collections.sort(recordHosts, new LocationComparator());
    includeTable.getModel().setRows(recordHosts);
  }
  
}
