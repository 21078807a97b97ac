/*
 * Gives the core proxy section the shared get and set pair on both sides. A round trip is
 * getFromConfig then setInExport on export, and getFromExport then setInConfig on import. No step
 * here checks or changes the value.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ProxyConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for the core proxy settings. Values flow as references between Configuration and the
 * proxyConfiguration field of CharlesExport.
 */
final class ProxyConfigExport extends AbstractConfigExporter<ProxyConfiguration>
{
	ProxyConfigExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section, final Class<ProxyConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final Configuration config, final @Nullable ProxyConfiguration value)
	{
		// A null proxy section from an export reaches Configuration as is.
		config.setProxyConfiguration(value);
	}

	@Override
	public final ProxyConfiguration getFromConfig(final Configuration config)
	{
		return config.getProxyConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable ProxyConfiguration value)
	{
		export.setProxyConfiguration(value);
	}

	@Override
	public final ProxyConfiguration getFromExport(final CharlesExport export)
	{
		return export.getProxyConfiguration();
	}
}
