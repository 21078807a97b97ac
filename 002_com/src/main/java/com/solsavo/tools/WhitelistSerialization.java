/*
 * Reuses the blacklist serialization for whitelist settings, changing only the type name, value
 * type and the empty instance it creates.
 */
package com.solsavo.tools;

import org.eclipse.jdt.annotation.NonNull;

public final class WhitelistSerialization extends BlacklistTool$BlacklistConfiguration$AbstractSerialization {
	@Override
	public final @NonNull String typeName() {
		return "whitelist";
	}

	@Override
	public final @NonNull Class<@NonNull WhitelistConfiguration> valueType() {
		return WhitelistConfiguration.class;
	}

	@Override
	public final @NonNull Object newInstance() {
		return new WhitelistConfiguration();
	}
}
