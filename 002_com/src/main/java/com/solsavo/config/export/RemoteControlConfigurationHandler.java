/*
 * Gives access to the remote control section on both a live Configuration and a CharlesExport. The
 * getters hand back whatever each object reports, null included, and the setters replace it.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class RemoteControlConfigurationHandler extends AbstractConfigurationHandler
{
	RemoteControlConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	/**
	 * Casting to RemoteControlConfiguration keeps null intact. Any other settings type stops the
	 * call with ClassCastException before the setter is reached.
	 */
	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setRemoteControlConfiguration((@Nullable RemoteControlConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getRemoteControlConfiguration();
	}

	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setRemoteControlConfiguration((@Nullable RemoteControlConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getRemoteControlConfiguration();
	}
}
