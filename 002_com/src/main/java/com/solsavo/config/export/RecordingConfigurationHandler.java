/*
 * Transfers recording settings between a Configuration and a CharlesExport. The section can be
 * read from one object and written to the other using only the ToolSettings type.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.Configuration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class RecordingConfigurationHandler extends AbstractConfigurationHandler
{
	RecordingConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}

	/**
	 * Narrowing to RecordingConfiguration lets null through to the setter. Callers must pass that
	 * type or null, or the call throws ClassCastException.
	 */
	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setRecordingConfiguration((@Nullable RecordingConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getRecordingConfiguration();
	}

	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setRecordingConfiguration((@Nullable RecordingConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getRecordingConfiguration();
	}
}
