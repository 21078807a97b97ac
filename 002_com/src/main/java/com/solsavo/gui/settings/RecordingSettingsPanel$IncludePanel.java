/*
 * Edits the list of included locations: a LocationsTableHelper holds the rows, export stores them
 * as a new LocationList in the configuration's includes, and apply fills the table from the
 * configured includes after sorting them with LocationComparator. The panel is the table's change
 * listener, so edits in the table are reported to it.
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

class RecordingSettingsPanel$IncludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel
{

   private final LocationsTableHelper includeTable;
   final RecordingSettingsPanel owner;


   RecordingSettingsPanel$IncludePanel( RecordingSettingsPanel recordingSettingsPanel )
   {
      super( recordingSettingsPanel, BundleUtils.getString( Strings_.SETTINGS_RECORDING_INCLUDE_NAME ) );
      this.owner = recordingSettingsPanel;
      setHelp( BundleUtils.getString( Strings_.SETTINGS_RECORDING_INCLUDE_HELP) );

      this.includeTable = new LocationsTableHelper();
      this.includeTable.setBlurb( BundleUtils.getString( Strings_.SETTINGS_RECORDING_INCLUDE_BLURB) );
      this.includeTable.setChangeListener( this );
   }


   protected void internalExportToConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // The table's current row order is what gets stored; sorting happens only when loading.
      cfg.setIncludes( new LocationList( this.includeTable.getModel().getRows() ) );
   }


   protected void internalApplyConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // Sorting acts on the list cloneAll returns, and that list, not the configuration's own,
      // becomes the table rows.
      List includeLocations = BeanUtils.cloneAll( cfg.getIncludes().getLocations() );
      Collections.sort( includeLocations, new LocationComparator() );
      this.includeTable.getModel().setRows( includeLocations );
   }
}
