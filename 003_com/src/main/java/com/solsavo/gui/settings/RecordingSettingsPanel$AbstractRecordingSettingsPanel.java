package com.solsavo.gui.settings;

import com.solsavo.config.RecordingConfiguration;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base for the recording pages, which all edit the same RecordingConfiguration.
 */
abstract class RecordingSettingsPanel$AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration> {
    final RecordingSettingsPanel outer;

    RecordingSettingsPanel$AbstractRecordingSettingsPanel(RecordingSettingsPanel outer, String name) {
        super(name);
        this.outer = outer;
    }

    @Override
    protected void updateConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        // Saving any one page writes the fields of all three, so a save from one page never drops
        // another page's values.
        this.outer.limitsPanel.internalExportToConfiguration(recordingConfiguration);
        this.outer.excludePanel.internalExportToConfiguration(recordingConfiguration);
        this.outer.includePanel.internalExportToConfiguration(recordingConfiguration);
    }

    @Override
    protected void applyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        // Loading refreshes all three pages from the one configuration in the same way.
        this.outer.limitsPanel.internalApplyConfiguration(recordingConfiguration);
        this.outer.excludePanel.internalApplyConfiguration(recordingConfiguration);
        this.outer.includePanel.internalApplyConfiguration(recordingConfiguration);
    }

    @Override
    protected void configurationUpdated() {
    }

    @Override
    protected @NonNull RecordingConfiguration getConfiguration() {
        // The configuration to edit comes from the shared context.
        return ctx.getConfiguration().getRecordingConfiguration();
    }

    @Override
    protected @NonNull RecordingConfiguration newConfiguration() {
        return new RecordingConfiguration();
    }
}
