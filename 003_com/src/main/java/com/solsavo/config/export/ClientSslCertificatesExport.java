/*
 * Links the client certificate section to the exporter contract through four single-call
 * delegations. The class name spells Ssl in mixed case, but the calls keep the upper-case SSL used
 * by the field and by Configuration. Renaming either side means changing these calls as well.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Exporter for client SSL certificates. Both sides name the accessors after the field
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
	public final void setInConfig(final Configuration config, final @Nullable ClientSSLCertificatesConfiguration value)
	{
		// Null is forwarded to Configuration unchanged.
		config.setClientSSLCertificatesConfiguration(value);
	}

	@Override
	public final ClientSSLCertificatesConfiguration getFromConfig(final Configuration config)
	{
		return config.getClientSSLCertificatesConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport export, final @Nullable ClientSSLCertificatesConfiguration value)
	{
		// Lombok derives this setter name from the CharlesExport field, so the call changes if
		// that field is renamed.
		export.setClientSSLCertificatesConfiguration(value);
	}

	@Override
	public final ClientSSLCertificatesConfiguration getFromExport(final CharlesExport export)
	{
		return export.getClientSSLCertificatesConfiguration();
	}
}
