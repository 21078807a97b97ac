/*
 * Keeps a list of Refreshable listeners and calls refresh on each one when fireChanged runs. The
 * copy-on-write list lets a listener be added while a notification loop is iterating.
 */
package com.solsavo.gui.navigator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChangeBroadcaster<T> {
  private final List<Refreshable<T>> listeners = new CopyOnWriteArrayList<>();

  public final void fireChanged() {
    for(Refreshable refreshable : listeners) {
      refreshable.refresh();
    }
  }

  public final void scanListeners() {
    for(Refreshable<T> refreshable : listeners) {
    }
  }

  public final void addListener(Refreshable<T> refreshable) {
    listeners.add(refreshable);
  }
}
