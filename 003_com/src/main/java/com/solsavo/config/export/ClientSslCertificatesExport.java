package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ConfigContext;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for client SSL certificates. The accessors are spelled differently on each side:
 * ConfigContext uses ClientSsl, while the CharlesExport accessors follow the Lombok field name
 * clientSSLCertificatesConfiguration.
 */
final class ClientSslCertificatesExport extends AbstractConfigExporter<ClientSSLCertificatesConfiguration>
{
	ClientSslCertificatesExport(ConfigurationExporter outer, final Strings_ key, final ConfigurationImportExportSection section,
	        final Class<ClientSSLCertificatesConfiguration> type)
	{
		super(key, section, type);
	}

	@Override
	public final void setInConfig(final ConfigContext config, final @Nullable ClientSSLCertificatesConfiguration value)
	{
		config.setClientSslCertificatesConfiguration(value);
	}

	@Override
	public final ClientSSLCertificatesConfiguration getFromConfig(final ConfigContext config)
	{
		return config.getClientSslCertificatesConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable ClientSSLCertificatesConfiguration value)
	{
		export.setClientSSLCertificatesConfiguration(value);
	}

	@Override
	public final ClientSSLCertificatesConfiguration getFromExport(final CharlesExport export)
	{
		return export.getClientSSLCertificatesConfiguration();
	}
}
