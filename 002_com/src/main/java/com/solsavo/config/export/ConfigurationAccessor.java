/*
 * Declares the typed contract for one exportable section: a name, a section, and matching get/set
 * pairs on a Configuration and on a CharlesExport. T is nullable, so any value may be absent.
 */
package com.solsavo.config.export;

import com.solsavo.config.Configuration;
import com.solsavo.config.ToolSettings;

import org.eclipse.jdt.annotation.Nullable;

public interface ConfigurationAccessor<@Nullable T extends ToolSettings>
{

	String getName();

	ConfigurationImportExportSection getSection();

	T getValue(final Configuration p0);

	void setValue(final Configuration p0, final T p1);

	T getValue(final CharlesExport p0);

	void setValue(final CharlesExport p0, final T p1);

	boolean matches(final CharlesExport p0, final Object p1);
}
