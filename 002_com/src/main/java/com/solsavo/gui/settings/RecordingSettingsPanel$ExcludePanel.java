/*
 * Edits the list of excluded locations: a LocationsTableHelper holds the rows, export writes them
 * into the configuration's excludes as a new LocationList, and apply loads the configured excludes
 * into the table sorted with LocationComparator. Registering the panel as the table's change
 * listener lets table edits reach the panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.LocationList;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.xk72.common.net.LocationComparator;
import com.xk72.util.BeanUtils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

class RecordingSettingsPanel$ExcludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel
{

   private final LocationsTableHelper excludeTable;
   final RecordingSettingsPanel owner;


   RecordingSettingsPanel$ExcludePanel( RecordingSettingsPanel recordingSettingsPanel )
   {
      super( recordingSettingsPanel, BundleUtils.getString( Strings_.SETTINGS_RECORDING_EXCLUDE_NAME ) );
      this.owner = recordingSettingsPanel;
      setHelp( BundleUtils.getString( Strings_.SETTINGS_RECORDING_EXCLUDE_HELP) );

      this.excludeTable = new LocationsTableHelper();
      this.excludeTable.setBlurb( BundleUtils.getString( Strings_.SETTINGS_RECORDING_EXCLUDE_BLURB) );
      this.excludeTable.setChangeListener( this );
   }


   protected void internalExportToConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // Rows are written in the order the table currently holds them; they are not re-sorted on
      // the way out.
      cfg.setExcludes( new LocationList( this.excludeTable.getModel().getRows() ) );
   }


   protected void internalApplyConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // The table receives the list returned by cloneAll, sorted in place, rather than the list
      // the configuration itself returned.
      List includeLocations = BeanUtils.cloneAll( cfg.getExcludes().getLocations() );
      Collections.sort( includeLocations, new LocationComparator() );
      this.excludeTable.getModel().setRows( includeLocations );
   }
}
