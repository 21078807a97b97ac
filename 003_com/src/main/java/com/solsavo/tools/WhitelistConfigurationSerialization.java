/*
 * Reuses the inherited blacklist serialization logic under the type name "whitelist", and creates
 * WhitelistConfiguration instances for it to fill.
 */
package com.solsavo.tools;

import org.eclipse.jdt.annotation.NonNull;

public final class WhitelistConfigurationSerialization extends BlacklistTool.BlacklistConfiguration.AbstractSerialization {

	@Override
	public final @NonNull String typeName() {
		return "whitelist";
	}

	@Override
	public final @NonNull Class<@NonNull WhitelistConfiguration> getConfigurationClass() {
		return WhitelistConfiguration.class;
	}

	@Override
	public final @NonNull Object newInstance() {
		return new WhitelistConfiguration();
	}
}
