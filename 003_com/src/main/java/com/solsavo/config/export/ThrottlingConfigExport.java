/*
 * Moves one section, the throttling settings, through the matching getter and setter of
 * Configuration and of CharlesExport. Each incoming ConfigInitializer is cast to
 * ThrottlingConfiguration2 on the way in.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.ThrottlingConfiguration2;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Moves the throttling settings between the live Configuration and a CharlesExport. Values passed
 * in must be ThrottlingConfiguration2 or null.
 */
final class ThrottlingConfigExport extends AbstractConfigExporter {
	ThrottlingConfigExport(final ConfigurationExporter configurationExporter, final Strings_ bundle, final ConfigurationImportExportSection section, final Class type) {
		super(bundle, section, type);
	}

	@Override
	public final void setInConfig(final Configuration container, @Nullable final ConfigInitializer value) {
		// The cast lets null through and throws ClassCastException for any other ConfigInitializer
		// subtype, before the setter runs.
		container.setThrottlingConfiguration((ThrottlingConfiguration2)value);
	}

	@Override
	public final ConfigInitializer getFromConfig(final Configuration config) {
		return config.getThrottlingConfiguration();
	}

	@Override
	public final void setInExport(final CharlesExport root, @Nullable final ConfigInitializer value) {
		// This uses the same cast as setInConfig and writes into the throttlingConfiguration
		// property that ExportConfigSerializer binds.
		root.setThrottlingConfiguration((ThrottlingConfiguration2)value);
	}

	@Override
	public final ConfigInitializer getFromExport(final CharlesExport root) {
		return root.getThrottlingConfiguration();
	}
}
