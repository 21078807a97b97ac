/*
 * Serialization binding that stores the whitelist configuration under the element "whitelist". It
 * reuses the blacklist serializer base but reports and creates BlacklistToolConfiguration.
 */
package com.solsavo.tools;

import org.eclipse.jdt.annotation.NonNull;

public final class WhitelistSerialization extends BlacklistTool$BlacklistConfiguration$AbstractSerialization {
  @Override
  public final @NonNull String getElementName() {
    return "whitelist";
  }

  @Override
  public final @NonNull Class<@NonNull BlacklistToolConfiguration> getType() {
    return BlacklistToolConfiguration.class;
  }

  @Override
  public final @NonNull Object newInstance() {
    return new BlacklistToolConfiguration();
  }
}
