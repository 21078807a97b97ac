/*
 * Moves the startup section between the live Configuration and a CharlesExport. Each method is a
 * one-line delegate to the matching accessor, so null passes through untouched. Export runs
 * readFromSettings then write; import runs read then writeToSettings.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.StartupConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class StartupConfigExporter extends AbstractConfigSectionExporter<StartupConfiguration> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	StartupConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Replaces the live startup settings outright, null included.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable StartupConfiguration value) {
		settings.setStartupConfiguration(value);
	}

	@Override
	public final StartupConfiguration readFromSettings(final Configuration settings) {
		return settings.getStartupConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable StartupConfiguration value) {
		exportConfig.setStartupConfiguration(value);
	}

	@Override
	public final StartupConfiguration read(CharlesExport exportConfig) {
		return exportConfig.getStartupConfiguration();
	}

}
