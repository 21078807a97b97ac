package com.solsavo.tools.lib;

import com.solsavo.config.ConfigInitializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base for tools that only run an action: never active, cannot be activated, and keep an empty
 * configuration.
 */
public abstract class ActionOnlyCharlesTool extends AbstractCharlesTool {

  public ActionOnlyCharlesTool(final String name) {
    super(name);
  }

  @Override
  public void activate(final boolean active) {
    // Intentionally do nothing. This form of tool cannot be activated
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean isSupportsActivate() {
    return false;
  }

  @Override
  public boolean isActivatable() {
    return false;
  }

  @Override
  public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
    return EmptyToolConfiguration.class;
  }

  @Override
  public void update() {
    // Intentionally do nothing. This form of tool cannot be updated
  }
}
