/*
 * Moves the section typed ConfigMetadata between the live Configuration and a CharlesExport, using
 * the gistConfiguration accessors on both sides. Each method is a direct delegate, so values, null
 * included, pass through unchanged. Untyped values reach write through the inherited isInstance
 * check.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigMetadata;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class GistConfigExporter extends AbstractConfigSectionExporter<ConfigMetadata> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	GistConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Replaces the stored value outright, even with null.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable ConfigMetadata value) {
		settings.setGistConfiguration(value);
	}

	@Override
	public final ConfigMetadata readFromSettings(final Configuration settings) {
		return settings.getGistConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable ConfigMetadata value) {
		exportConfig.setGistConfiguration(value);
	}

	@Override
	public final ConfigMetadata read(CharlesExport exportConfig) {
		return exportConfig.getGistConfiguration();
	}

}
