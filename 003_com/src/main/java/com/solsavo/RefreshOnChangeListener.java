/*
 * Turns any property change into a call to the manager's refreshExternalProxy, ignoring the
 * event's name and values.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class RefreshOnChangeListener implements PropertyChangeListener {
  private ProxyManager target;

  RefreshOnChangeListener(ProxyManager target) {
    this.target = Objects.requireNonNull(target);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    target.refreshExternalProxy();
  }
}
