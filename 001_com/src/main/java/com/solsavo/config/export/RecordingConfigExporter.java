/*
 * Moves the recording section between the live Configuration and a CharlesExport. Each method
 * hands the value straight to the matching getter or setter, so the object reference and any null
 * pass through unchanged. Untyped values reach write through the inherited isInstance check.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.RecordingConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class RecordingConfigExporter extends AbstractConfigSectionExporter<RecordingConfiguration> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	RecordingConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	@Override
	public final void writeToSettings(Configuration settings, final @Nullable RecordingConfiguration value) {
		settings.setRecordingConfiguration(value);
	}

	@Override
	public final RecordingConfiguration readFromSettings(final Configuration settings) {
		return settings.getRecordingConfiguration();
	}

	/**
	 * Sets the field on the export, replacing any earlier value.
	 */
	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable RecordingConfiguration value) {
		exportConfig.setRecordingConfiguration(value);
	}

	@Override
	public final RecordingConfiguration read(CharlesExport exportConfig) {
		return exportConfig.getRecordingConfiguration();
	}

}
