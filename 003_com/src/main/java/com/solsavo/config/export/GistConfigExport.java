/*
 * Handles the gist section with four one-line delegations. The same reference leaves one side and
 * enters the other, so changing the object after an export also changes what the export holds.
 * Type matching and the display name come from the base class.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.GistConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for the gist section. It copies GistConfiguration between Configuration and the
 * gistConfiguration field of CharlesExport.
 */
final class GistConfigExport extends AbstractConfigExporter<GistConfiguration>
{
	GistConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<GistConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable GistConfiguration value)
	{
		// Null from an export reaches Configuration unchanged.
		config.setGistConfiguration(value);
	}

	@Override
	public final GistConfiguration getFromConfig(final Configuration config)
	{
		return config.getGistConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable GistConfiguration value)
	{
		export.setGistConfiguration(value);
	}

	@Override
	public final GistConfiguration getFromExport(final CharlesExport export)
	{
		return export.getGistConfiguration();
	}
}
