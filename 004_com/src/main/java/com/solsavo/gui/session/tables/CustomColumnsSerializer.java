/*
 * Defines how a UJmp custom-column configuration is serialized under the name "customColumns": new
 * instances start empty, and configure binds a "columns" entry, built with ftAB::new, to the
 * configuration's VJmN method references.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.pzcR;
import com.xk72.serialization.tHBK;

import org.eclipse.jdt.annotation.NonNull;

public final class CustomColumnsSerializer implements pzcR {
	@Override
	public final @NonNull String OPvq() {
		return "customColumns";
	}

	@Override
	public final @NonNull Class<@NonNull UJmp> yUjn() {
		return UJmp.class;
	}

	@Override
	public final void configure(com.xk72.serialization.@NonNull MvgE configurer, @NonNull String prefix, @NonNull Object override, @NonNull tHBK attrOverrides) {
		// The override is cast without a check, so it must be the UJmp type that yUjn reports.
		final UJmp config = (UJmp)override;
		configurer.VJmN("columns", ftAB::new, config::VJmN, config::VJmN);
	}

	@Override
	public final @NonNull Object VJmN() {
		return new UJmp();
	}

}
