/*
 * Entry for jBgE values that copies them between an ftAB container and a tRNk node. It reads
 * through heHt on the node and Fdmb on the container, and writes through the VJmN overload on each
 * side.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.jBgE;
import com.solsavo.config.rZGN;
import com.solsavo.config.tRNk;

import org.eclipse.jdt.annotation.Nullable;

final class ExportEntry1 extends BaseExportEntry {
	ExportEntry1(final ScOr owner, final Strings_ name, final ConfigurationImportExportSection section, final Class clazz) {
		super(name, section, clazz);
	}

	@Override
	public final void write(final tRNk node, final @Nullable rZGN value) {
		// The cast picks the jBgE overload; a value of another type throws ClassCastException,
		// while null passes the cast.
		node.VJmN((jBgE) value);
	}

	@Override
	public final rZGN read(final tRNk node) {
		return node.heHt();
	}

	@Override
	public final void write(final ftAB config, final @Nullable rZGN value) {
		config.VJmN((jBgE) value);
	}

	@Override
	public final rZGN read(final ftAB config) {
		return config.Fdmb();
	}
}
