/*
 * Base for the three recording sub-panels: each keeps the RecordingSettingsPanel that owns them
 * and, when asked to write or read a RecordingConfiguration, fans the call out to all three
 * siblings through that owner, so any one of them reads or fills the whole configuration.
 * getConfiguration supplies the live recording settings from the context and newConfiguration a
 * fresh instance.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.RecordingConfiguration;

import org.eclipse.jdt.annotation.NonNull;

abstract class RecordingSettingsPanel$AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration>
{

   final RecordingSettingsPanel owner;


   RecordingSettingsPanel$AbstractRecordingSettingsPanel( RecordingSettingsPanel recordingSettingsPanel, String nameKey )
   {
      super( nameKey );
      this.owner = recordingSettingsPanel;
   }


   @Override
   protected void configurationUpdated()
   {
   }


   @Override
   protected void updateConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // All three owner fields must already be set, which holds only after the owner's field
      // initializers have finished; calling this during that construction would reach a null
      // sibling.
      this.owner.limitsPanel.internalExportToConfiguration( cfg );
      this.owner.excludePanel.internalExportToConfiguration( cfg );
      this.owner.includePanel.internalExportToConfiguration( cfg );
   }


   @Override
   protected void applyConfiguration( @NonNull RecordingConfiguration cfg )
   {
      this.owner.limitsPanel.internalApplyConfiguration( cfg );
      this.owner.excludePanel.internalApplyConfiguration( cfg );
      this.owner.includePanel.internalApplyConfiguration( cfg );
   }


   @Override
   protected @NonNull RecordingConfiguration getConfiguration()
   {
      return ctx.getConfiguration().getRecordingConfiguration();
   }


   @Override
   protected @NonNull RecordingConfiguration newConfiguration()
   {
      return new RecordingConfiguration();
   }
}
