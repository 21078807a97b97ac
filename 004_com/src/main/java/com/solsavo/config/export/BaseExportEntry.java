/*
 * Base for export entries that bind a display name and an import/export section to one
 * configuration class, and route untyped objects to the typed write. Subclasses supply the read
 * and write methods.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.rZGN;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class BaseExportEntry<T extends rZGN> implements ExportEntry<@Nullable T> {
	private final String name;
	private final ConfigurationImportExportSection section;
	@SuppressWarnings("hiding")
	protected final Class<@NonNull T> type;

	public BaseExportEntry(final Strings_ name, final ConfigurationImportExportSection section, final Class<@NonNull T> type) {
		// The Strings_ form resolves the name through WgsK.VJmN and then delegates, so both
		// constructors end up storing a plain String.
		this(com.solsavo.kDMS.WgsK.VJmN(name), section, type);
	}

	public BaseExportEntry(final String name, final ConfigurationImportExportSection section, final Class<@NonNull T> type) {
		this.name = name;
		this.section = section;
		this.type = type;
	}

	@Override
	public boolean tryWrite(final ftAB target, final Object entry) {
		// isInstance also accepts subclasses of type and is false for null, so a null entry
		// returns false and nothing is written.
		if (this.type.isInstance(entry)) {
			this.write(target, (T) entry);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public final String name() {
		return this.name;
	}

	@Override
	public final ConfigurationImportExportSection section() {
		return this.section;
	}
}
