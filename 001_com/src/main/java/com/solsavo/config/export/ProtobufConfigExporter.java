/*
 * Moves the protobuf section between the live Configuration and a CharlesExport. Every method is a
 * direct delegate to the matching accessor, with no copy or validation, so null passes through. An
 * export uses readFromSettings then write; an import uses read then writeToSettings.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ProtobufConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class ProtobufConfigExporter extends AbstractConfigSectionExporter<ProtobufConfiguration> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	ProtobufConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Overwrites the live protobuf settings, even with null.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable ProtobufConfiguration value) {
		settings.setProtobufConfiguration(value);
	}

	@Override
	public final ProtobufConfiguration readFromSettings(final Configuration settings) {
		return settings.getProtobufConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable ProtobufConfiguration value) {
		exportConfig.setProtobufConfiguration(value);
	}

	@Override
	public final ProtobufConfiguration read(CharlesExport exportConfig) {
		return exportConfig.getProtobufConfiguration();
	}

}
