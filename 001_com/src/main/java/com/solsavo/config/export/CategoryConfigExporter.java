/*
 * Moves the category section between the live Configuration and a CharlesExport. Every method
 * hands the value straight to the matching accessor, with no copy or check, so null passes
 * through. An import calls read then writeToSettings; an export calls readFromSettings then write.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class CategoryConfigExporter extends AbstractConfigSectionExporter<CategoryConfiguration> {

	@SuppressWarnings("unused")
	private ValueConverter source;

	CategoryConfigExporter(final ValueConverter source, final Strings_ name, final ConfigurationImportExportSection section, final Class valueType) {
		super(name, section, valueType);
		this.source = source;
	}

	/**
	 * Overwrites the current category settings, even with null.
	 */
	@Override
	public final void writeToSettings(Configuration settings, final @Nullable CategoryConfiguration value) {
		settings.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration readFromSettings(final Configuration settings) {
		return settings.getCategoryConfiguration();
	}

	@Override
	public final void write(final CharlesExport exportConfig, final @Nullable CategoryConfiguration value) {
		exportConfig.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration read(CharlesExport exportConfig) {
		return exportConfig.getCategoryConfiguration();
	}

}
