/*
 * Entry whose value lives under a string key in a shared btQg map rather than in a field of its
 * own. The map is reached through PIQB on ftAB and hRzV on tRNk, and both reads go through find.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.btQg;
import com.solsavo.config.rZGN;
import com.solsavo.config.tRNk;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class MapExportEntry<@Nullable T extends rZGN> extends BaseExportEntry<T> {
	private final @NonNull String key;

	public MapExportEntry(final String name, final @NonNull String key, final ConfigurationImportExportSection section, final Class<@NonNull T> clazz) {
		super(name, section, clazz);
		this.key = key;
	}

	public MapExportEntry(final Strings_ name, final @NonNull String key, final ConfigurationImportExportSection section, final Class<@NonNull T> clazz) {
		super(name, section, clazz);
		this.key = key;
	}

	@Override
	public final boolean tryWrite(final ftAB target, final Object entry) {
		// Only the exact class matches, so a subclass instance returns false; a null entry throws
		// NullPointerException from getClass.
		if (this.type.equals(entry.getClass())) {
			this.write(target, (T) entry);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final T read(final ftAB target) {
		final btQg map = target.PIQB();
		// A container that has no map yet reads as null, and no map is created for it.
		if (map == null) {
			return null;
		} else {
			return this.find(map);
		}
	}

	@Override
	public final void write(final ftAB target, final T entry) {
		var config = target.PIQB();
		// The map is created and attached on the first write, so a later read through PIQB finds
		// it.
		if (config == null) {
			config = new btQg();
			target.VJmN(config);
		}
		config.VJmN(this.key, entry);
	}

	@Override
	public final T read(final tRNk target) {
		// Unlike the ftAB side, there is no null check here, so hRzV must return a map.
		return this.find(target.hRzV());
	}

	@Override
	public final void write(final tRNk target, final T entry) {
		target.hRzV().VJmN(this.key, entry);
	}

	// exact key first, then the first non-null value whose key matches ignoring case
	private T find(final @NonNull btQg map) {
		T value;
		if ((value = (T) map.VJmN(this.key)) != null) {
			return value;
		}
		// Example: with key "Foo" and a map holding only "foo", the exact lookup gives null and
		// this loop returns the value stored under "foo"; if several keys match, the map's
		// iteration order decides which one wins.
		for (final Map.Entry<@NonNull String, @NonNull rZGN> candidate : map.VJmN().entrySet()) {
			if (candidate.getValue() != null && this.key.equalsIgnoreCase(candidate.getKey())) {
				return (T) candidate.getValue();
			}
		}
		return null;
	}
}
