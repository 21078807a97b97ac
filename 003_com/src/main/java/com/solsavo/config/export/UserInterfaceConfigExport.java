/*
 * Binds the user interface section to the exporter contract. getFromConfig and setInExport
 * together put the live section into an export, and getFromExport and setInConfig restore it.
 * Since the calls pass references straight through, both objects share one instance after a
 * transfer.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.UserInterfaceConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for user interface settings. It copies UserInterfaceConfiguration between Configuration
 * and CharlesExport.
 */
final class UserInterfaceConfigExport extends AbstractConfigExporter<UserInterfaceConfiguration>
{
	UserInterfaceConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section,
	        final Class<UserInterfaceConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable UserInterfaceConfiguration value)
	{
		// Null is forwarded unchanged to Configuration.
		config.setUserInterfaceConfiguration(value);
	}

	@Override
	public final UserInterfaceConfiguration getFromConfig(final Configuration config)
	{
		return config.getUserInterfaceConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable UserInterfaceConfiguration value)
	{
		// Only the user interface field of the export is written, and the other sections are
		// untouched.
		export.setUserInterfaceConfiguration(value);
	}

	@Override
	public final UserInterfaceConfiguration getFromExport(final CharlesExport export)
	{
		// This may return null when the export never had this section set, because the field has
		// no initial value.
		return export.getUserInterfaceConfiguration();
	}
}
