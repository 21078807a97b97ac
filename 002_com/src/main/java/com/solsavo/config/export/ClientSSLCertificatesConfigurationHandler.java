/*
 * Bridges the client SSL certificate section between a Configuration and a CharlesExport. Callers
 * that hold values only as ToolSettings get typed access to this one section on either object.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.Configuration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class ClientSSLCertificatesConfigurationHandler extends AbstractConfigurationHandler
{
	ClientSSLCertificatesConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setClientSSLCertificatesConfiguration((@Nullable ClientSSLCertificatesConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getClientSSLCertificatesConfiguration();
	}

	/**
	 * Writing into the export narrows the value to ClientSSLCertificatesConfiguration. A null
	 * argument sets the export's field to null, and a value of another settings type raises
	 * ClassCastException.
	 */
	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setClientSSLCertificatesConfiguration((@Nullable ClientSSLCertificatesConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getClientSSLCertificatesConfiguration();
	}
}
