/*
 * Moves the access control settings between a live Configuration and a CharlesExport through one
 * get/set pair on each side. Code that handles only the general ToolSettings type can therefore
 * copy this section without knowing its concrete class.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.AccessControlConfiguration;
import com.solsavo.config.Configuration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

final class AccessControlConfigurationHandler extends AbstractConfigurationHandler
{
	AccessControlConfigurationHandler(final ConfigExporter panel, final Strings_ strings, final ConfigurationImportExportSection section, final Class type) {
		super(strings, section, type);
	}
	
	/**
	 * The cast passes null straight to the setter. A ToolSettings of any type other than
	 * AccessControlConfiguration fails with ClassCastException before the setter runs.
	 */
	@Override
	public final void setValue(final Configuration cfg, final @Nullable ToolSettings valueIfChecked) {
		cfg.setAccessControlConfiguration((@Nullable AccessControlConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final Configuration cfg) {
		return cfg.getAccessControlConfiguration();
	}

	/**
	 * The export side follows the same rule: the value is narrowed to AccessControlConfiguration,
	 * and null passes through unchanged.
	 */
	@Override
	public final void setValue(final CharlesExport export, final @Nullable ToolSettings valueIfChecked) {
		export.setAccessControlConfiguration((@Nullable AccessControlConfiguration)valueIfChecked);
	}

	@Override
	public final ToolSettings getValue(final CharlesExport export) {
		return export.getAccessControlConfiguration();
	}
}
