/*
 * Gives the category section the same get and set pair on both sides as the other exporters.
 * Matching by type comes from AbstractConfigExporter, so passing a CategoryConfiguration to
 * setIfMatching ends up in setInExport below. No copy is made, so the object read from one side is
 * the one written to the other.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for category settings. It maps CategoryConfiguration between Configuration and the
 * categoryConfiguration field of CharlesExport.
 */
final class CategoryConfigExport extends AbstractConfigExporter<CategoryConfiguration>
{
	CategoryConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<CategoryConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable CategoryConfiguration value)
	{
		// Null from an export is handed to Configuration unchanged.
		config.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration getFromConfig(final Configuration config)
	{
		return config.getCategoryConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable CategoryConfiguration value)
	{
		export.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration getFromExport(final CharlesExport export)
	{
		return export.getCategoryConfiguration();
	}
}
