package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Serializes SelectedHostsToolConfiguration under the "selectedHostsTool" tag. It supplies only
 * the type, the tag and a fresh instance, and inherits configure from the shared selected-hosts
 * Serialization.
 */
public final class SelectedHostsToolSerialization
    extends AbstractSelectedHostsToolConfiguration.Serialization {
  @Override
  @NonNull
  public final Class<@NonNull SelectedHostsToolConfiguration> getType() {
    return SelectedHostsToolConfiguration.class;
  }

  @Override
  @NonNull
  public final String getTagName() {
    return "selectedHostsTool";
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new SelectedHostsToolConfiguration();
  }
}
