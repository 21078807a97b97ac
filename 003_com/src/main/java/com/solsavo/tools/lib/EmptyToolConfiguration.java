/*
 * A configuration with no settings and an init that does nothing; action-only tools name it as
 * their configuration class.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.Configuration;
import com.solsavo.config.ConfigInitializer;

public class EmptyToolConfiguration implements ConfigInitializer {

  @Override
  public void init(final Configuration configContext) {
  }
}
