/*
 * Entry for zTUo values that copies them between an ftAB container and a tRNk node. It reads
 * through qhBM on the node and hRzV on the container, and writes through the VJmN overload on each
 * side.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.rZGN;
import com.solsavo.config.tRNk;

import org.eclipse.jdt.annotation.Nullable;

final class ExportEntry3 extends BaseExportEntry {
	ExportEntry3(final ScOr owner, final Strings_ name, final ConfigurationImportExportSection section, final Class clazz) {
		super(name, section, clazz);
	}

	@Override
	public final void write(final tRNk node, final @Nullable rZGN value) {
		// The cast picks the zTUo overload; a value of another type throws ClassCastException,
		// while null passes the cast.
		node.VJmN((com.solsavo.config.zTUo) value);
	}

	@Override
	public final rZGN read(final tRNk node) {
		return node.qhBM();
	}

	@Override
	public final void write(final ftAB config, final @Nullable rZGN value) {
		config.VJmN((com.solsavo.config.zTUo) value);
	}

	@Override
	public final rZGN read(final ftAB config) {
		return config.hRzV();
	}
}
