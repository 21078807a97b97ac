/*
 * Serialization binding for the blacklist configuration. It names the element "blacklist", reports
 * the configuration class, and supplies new empty instances for the serializer to fill.
 */
package com.solsavo.tools;

import org.eclipse.jdt.annotation.NonNull;

public final class BlacklistSerialization extends BlacklistTool$BlacklistConfiguration$AbstractSerialization {
  @Override
  public final @NonNull Class<@NonNull BlacklistTool$BlacklistConfiguration> getType() {
    return BlacklistTool$BlacklistConfiguration.class;
  }

  @Override
  public final @NonNull String getElementName() {
    return "blacklist";
  }

  @Override
  public final @NonNull Object newInstance() {
    return new BlacklistTool$BlacklistConfiguration();
  }
}
