package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.ConfigContext;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for category settings. It maps CategoryConfiguration between ConfigContext and the
 * categoryConfiguration field of CharlesExport.
 */
final class CategoryConfigExport extends AbstractConfigExporter<CategoryConfiguration>
{
	CategoryConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<CategoryConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final ConfigContext config, final @Nullable CategoryConfiguration value)
	{
		config.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration getFromConfig(final ConfigContext config)
	{
		return config.getCategoryConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable CategoryConfiguration value)
	{
		// Null clears categoryConfiguration in the export.
		export.setCategoryConfiguration(value);
	}

	@Override
	public final CategoryConfiguration getFromExport(final CharlesExport export)
	{
		return export.getCategoryConfiguration();
	}
}
