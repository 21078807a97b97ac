/*
 * Reads and writes the focus section, typed as TabFrame, on both a Configuration and a
 * CharlesExport. Code that works only through ToolSettings can therefore move the section from one
 * object to the other.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.TabFrame;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class FocusConfigurationHandler extends AbstractConfigurationHandler
{
	FocusConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	/**
	 * The cast to TabFrame lets null through to the setter. Handing in any other ToolSettings
	 * subtype throws ClassCastException.
	 */
	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setFocusConfiguration((@Nullable TabFrame)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getFocusConfiguration();
	}

	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setFocusConfiguration((@Nullable TabFrame)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getFocusConfiguration();
	}
}
