/*
 * Gathers export entries from every ExportEntryProvider that ServiceLoader finds into one new
 * list.
 */
package com.solsavo.config.export;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ExportEntryProvider {
	public List<ExportEntry<?>> entries();

	public static List<ExportEntry<?>> loadEntries() {
		final var loader = ServiceLoader.load(ExportEntryProvider.class);
		final var list = new ArrayList<ExportEntry<?>>();
		// Entries keep the provider iteration order and duplicates are kept; with no providers the
		// list is empty.
		loader.forEach(provider -> list.addAll(provider.entries()));
		return list;
	}
}
