/*
 * Moves the access-control section between the live Configuration and a CharlesExport. Each method
 * is a one-line delegate to the matching getter or setter on one side, so values pass through
 * unchanged, including null. Routing from untyped values comes from the inherited isInstance check
 * in writeIfInstance.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class AccessControlConfigExporter extends AbstractConfigSectionExporter<AccessControlConfiguration> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	AccessControlConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Replaces the setting outright; passing null stores null rather than leaving the old value.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable AccessControlConfiguration value) {
		settings.setAccessControlConfiguration(value);
	}

	@Override
	public final AccessControlConfiguration readFromSettings(final Configuration settings) {
		return settings.getAccessControlConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable AccessControlConfiguration value) {
		exportConfig.setAccessControlConfiguration(value);
	}

	/**
	 * Returns whatever the export holds, which is null if the section was never written.
	 */
	@Override
	public final AccessControlConfiguration read(CharlesExport exportConfig) {
		return exportConfig.getAccessControlConfiguration();
	}

}
