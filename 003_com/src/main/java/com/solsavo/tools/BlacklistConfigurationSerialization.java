/*
 * Supplies the serialization layer with the type name "blacklist", the blacklist configuration
 * class, and a fresh empty instance for the inherited serialization logic to fill.
 */
package com.solsavo.tools;

import org.eclipse.jdt.annotation.NonNull;

public final class BlacklistConfigurationSerialization extends BlacklistTool.BlacklistConfiguration.AbstractSerialization {

	@Override
	public final @NonNull Class<BlacklistTool.@NonNull BlacklistConfiguration> getConfigurationClass() {
		return BlacklistTool.BlacklistConfiguration.class;
	}

	@Override
	public final @NonNull String typeName() {
		return "blacklist";
	}

	@Override
	public final @NonNull Object newInstance() {
		return new BlacklistTool.BlacklistConfiguration();
	}
}
