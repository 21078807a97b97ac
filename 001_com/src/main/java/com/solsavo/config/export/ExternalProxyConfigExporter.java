/*
 * Moves the external proxy section between the live Configuration and a CharlesExport. The value
 * type is ExternalProxyConfiguration2, which the accessors on both sides use. Each method
 * delegates directly to them, so null and shared references pass through unchanged. Exports call
 * readFromSettings then write; imports call read then writeToSettings.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ExternalProxyConfiguration2;

import org.eclipse.jdt.annotation.Nullable;

final class ExternalProxyConfigExporter extends AbstractConfigSectionExporter<ExternalProxyConfiguration2> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	ExternalProxyConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Replaces the stored external proxy settings, including with null.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable ExternalProxyConfiguration2 value) {
		settings.setExternalProxyConfiguration(value);
	}

	@Override
	public final ExternalProxyConfiguration2 readFromSettings(final Configuration settings) {
		return settings.getExternalProxyConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable ExternalProxyConfiguration2 value) {
		exportConfig.setExternalProxyConfiguration(value);
	}

	@Override
	public final ExternalProxyConfiguration2 read(CharlesExport exportConfig) {
		return exportConfig.getExternalProxyConfiguration();
	}

}
