/*
 * Base for the recording settings pages, which all edit one RecordingConfiguration: writing or
 * loading through any page fans out to the owner's limits, exclude and include pages in that
 * order, so every save carries all three sections. The stored configuration is the context's
 * recording configuration, and newConfiguration supplies a blank one.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.RecordingConfiguration;

import org.eclipse.jdt.annotation.NonNull;

abstract class RecordingSettingsPanel$AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration>
{
  /**
   * All three page fields of the owner must be set before updateConfiguration or
   * applyConfiguration runs, or the fan-out reaches a null page.
   */
  final com.solsavo.gui.settings.RecordingSettingsPanel owner;
  
  RecordingSettingsPanel$AbstractRecordingSettingsPanel(com.solsavo.gui.settings.RecordingSettingsPanel owner, String name)
  {
    super(name);
    this.owner = owner;
  }
  
  @Override
  protected void updateConfiguration(@NonNull RecordingConfiguration u)
  {
    owner.limitsPanel.internalExportToConfiguration(u);
    owner.excludePanel.internalExportToConfiguration(u);
    owner.includePanel.internalExportToConfiguration(u);
  }
  
  @Override
  protected void applyConfiguration( @NonNull RecordingConfiguration u)
  {
    owner.limitsPanel.internalApplyConfiguration(u);
    owner.excludePanel.internalApplyConfiguration(u);
    owner.includePanel.internalApplyConfiguration(u);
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
  
  @Override
  protected void configurationUpdated()
  {
  }
}
