package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.StartupConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for startup settings. It maps Configuration's startup configuration onto the
 * startupConfiguration field of CharlesExport and back.
 */
final class StartupConfigExport extends AbstractConfigExporter<StartupConfiguration>
{
	StartupConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<StartupConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable StartupConfiguration value)
	{
		// Null is handed to Configuration unchanged, with no default substituted here.
		config.setStartupConfiguration(value);
	}

	@Override
	public final StartupConfiguration getFromConfig(final Configuration config)
	{
		return config.getStartupConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable StartupConfiguration value)
	{
		export.setStartupConfiguration(value);
	}

	@Override
	public final StartupConfiguration getFromExport(final CharlesExport export)
	{
		return export.getStartupConfiguration();
	}
}
