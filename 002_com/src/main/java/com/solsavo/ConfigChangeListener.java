/*
 * Reloads the shared ChangeTarget whenever any observed property changes; the event itself is
 * ignored, and the target must be non-null.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ConfigChangeListener implements PropertyChangeListener {

  private ChangeTarget config;

  ConfigChangeListener(ChangeTarget fc) {
    this.config = Objects.requireNonNull(fc);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent txn) {
    config.reload();
  }

}
