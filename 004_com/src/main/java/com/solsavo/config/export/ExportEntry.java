/*
 * Contract for one exportable setting: a name and a section, plus typed read and write against
 * both an ftAB container and a tRNk node. tryWrite reports whether an untyped object was accepted.
 */
package com.solsavo.config.export;

import com.solsavo.config.rZGN;
import com.solsavo.config.tRNk;

import org.eclipse.jdt.annotation.Nullable;

public interface ExportEntry<@Nullable T extends rZGN> {
	public String name();

	public ConfigurationImportExportSection section();

	public void write(ftAB source, T entry);

	public boolean tryWrite(ftAB source, Object entry);

	public T read(ftAB target);

	public void write(tRNk source, T entry);

	public T read(tRNk target);
}
