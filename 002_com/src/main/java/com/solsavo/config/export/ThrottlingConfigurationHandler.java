/*
 * Exchanges throttling settings, typed ThrottlingConfig, between a Configuration and a
 * CharlesExport through matching get and set methods on each object.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.ThrottlingConfig;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class ThrottlingConfigurationHandler extends AbstractConfigurationHandler
{
	ThrottlingConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setThrottlingConfiguration((@Nullable ThrottlingConfig)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getThrottlingConfiguration();
	}

	/**
	 * The export's field takes the cast value, and null clears it. A ToolSettings that is not a
	 * ThrottlingConfig throws ClassCastException, which leaves the field unchanged.
	 */
	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setThrottlingConfiguration((@Nullable ThrottlingConfig)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getThrottlingConfiguration();
	}
}
