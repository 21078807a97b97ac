/*
 * Holds what every typed exporter shares: a display name, the section it belongs to, and the
 * runtime class used to test values. Subclasses supply the four accessors that move one
 * configuration object between Configuration and CharlesExport. setIfMatching hands an untyped
 * value to setInExport only after the class check passes.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.config.ConfigInitializer;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractConfigExporter<T extends ConfigInitializer> implements ConfigExporter<@Nullable T>
{
	@Getter private final String name;
	@Getter private final ConfigurationImportExportSection section;
	/**
	 * Generics are erased at run time, so setIfMatching needs this class object to test a plain
	 * Object against T.
	 */
	protected final Class<@NonNull T> type;
	
	public AbstractConfigExporter(final Strings_ key, final ConfigurationImportExportSection section, final Class<@NonNull T> type)
	{
		// The key is resolved to text once, here, and the resulting string is kept as the name
		// that toString returns.
		this(BundleUtils.getString(key), section, type);
	}
	
	public AbstractConfigExporter(final String name, final ConfigurationImportExportSection section, final Class<@NonNull T> type)
	{
		this.name = name;
		this.section = section;
		this.type = type;
	}
	
	/** Stores the value in the export only when it is of this exporter's type. */
	@Override
	public boolean setIfMatching(final CharlesExport export, final Object value)
	{
		// isInstance is false for null, so a null value is never stored and the method returns
		// false.
		if (type.isInstance(value))
		{
			// The cast is unchecked by the compiler but is backed by the isInstance test just
			// above.
			setInExport(export, (T) value);
			return true;
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		return this.name;
	}
}
