/*
 * Copies the category settings between a running Configuration and a CharlesExport. The two
 * getters read the section out, and the two setters write a chosen value, or null, back in.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.Configuration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class CategoryConfigurationHandler extends AbstractConfigurationHandler
{
	CategoryConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	/**
	 * The value arrives as the general ToolSettings and is narrowed to CategoryConfiguration here.
	 * Null survives the cast; any other value must already be a CategoryConfiguration, or the call
	 * throws ClassCastException.
	 */
	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setCategoryConfiguration((@Nullable CategoryConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getCategoryConfiguration();
	}

	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setCategoryConfiguration((@Nullable CategoryConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getCategoryConfiguration();
	}
}
