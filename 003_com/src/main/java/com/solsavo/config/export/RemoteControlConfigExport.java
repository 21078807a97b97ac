/*
 * Moves one section, the remote control settings, through the matching getter and setter of
 * Configuration and of CharlesExport. Each incoming ConfigInitializer is cast to
 * RemoteControlConfiguration on the way in.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.RemoteControlConfiguration;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Moves the remote control settings between the live Configuration and a CharlesExport. Every
 * value passed in must be a RemoteControlConfiguration or null.
 */
final class RemoteControlConfigExport extends AbstractConfigExporter {
	RemoteControlConfigExport(final ConfigurationExporter configurationExporter, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	@Override
	public final void setInConfig(final Configuration container, @Nullable final ConfigInitializer value) {
		// The cast lets null through and throws ClassCastException for any other ConfigInitializer
		// subtype, before the setter runs.
		container.setRemoteControlConfiguration((RemoteControlConfiguration)value);
	}

	@Override
	public final ConfigInitializer getFromConfig(final Configuration config) {
		return config.getRemoteControlConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport root, @Nullable final ConfigInitializer value) {
		// This uses the same cast as setInConfig and writes into the remoteControlConfiguration
		// property that ExportConfigSerializer binds.
		root.setRemoteControlConfiguration((RemoteControlConfiguration)value);
	}

	@Override
	public final ConfigInitializer getFromExport(final CharlesExport root) {
		return root.getRemoteControlConfiguration();
	}
}
