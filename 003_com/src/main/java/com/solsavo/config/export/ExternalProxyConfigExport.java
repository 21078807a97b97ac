/*
 * Moves one section, the external proxy settings, through the matching getter and setter of
 * Configuration and of CharlesExport. Each incoming ConfigInitializer is cast to
 * ExternalProxyConfiguration on the way in.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.ExternalProxyConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Moves the external proxy settings between the live Configuration and a CharlesExport. Values
 * passed in must be ExternalProxyConfiguration or null.
 */
final class ExternalProxyConfigExport extends AbstractConfigExporter {
	ExternalProxyConfigExport(final ConfigurationExporter configurationExporter, final Strings_ bundle, final ConfigurationImportExportSection section, final Class type) {
		super(bundle, section, type);
	}

	@Override
	public final void setInConfig(final Configuration container, @Nullable final ConfigInitializer value) {
		// The cast lets null through and throws ClassCastException for any other ConfigInitializer
		// subtype, before the setter runs.
		container.setExternalProxyConfiguration((ExternalProxyConfiguration)value);
	}

	@Override
	public final ConfigInitializer getFromConfig(final Configuration config) {
		return config.getExternalProxyConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport root, @Nullable final ConfigInitializer value) {
		// This uses the same cast as setInConfig and writes into the externalProxyConfiguration
		// property that ExportConfigSerializer binds.
		root.setExternalProxyConfiguration((ExternalProxyConfiguration)value);
	}

	@Override
	public final ConfigInitializer getFromExport(final CharlesExport root) {
		return root.getExternalProxyConfiguration();
	}
}
