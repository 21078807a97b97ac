/*
 * Binds the access control section to the exporter contract. Each override is one delegation to
 * the matching getter or setter on Configuration or CharlesExport, and no copy or check happens
 * here. Key, section and type go to the base class, which turns the key into the display name.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class AccessControlExport extends AbstractConfigExporter<AccessControlConfiguration>
{
	AccessControlExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<AccessControlConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable AccessControlConfiguration value)
	{
		// A null value reaches Configuration as is, and nothing here replaces it with a default.
		config.setAccessControlConfiguration(value);
	}

	@Override
	public final AccessControlConfiguration getFromConfig(final Configuration config)
	{
		return config.getAccessControlConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable AccessControlConfiguration value)
	{
		export.setAccessControlConfiguration(value);
	}

	@Override
	public final AccessControlConfiguration getFromExport(final CharlesExport export)
	{
		return export.getAccessControlConfiguration();
	}
}
