/*
 * Keeps a list of ChangeHandlers and calls each of them, in the order they were added, when
 * fireChanged runs.
 */
package com.solsavo.gui.navigator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChangeNotifier<T> {
  
  /**
   * Because the list is copy-on-write, a handler added during fireChanged does not disturb the
   * running loop and is only called on later passes.
   */
  private final List<ChangeHandler<T>> listeners = new CopyOnWriteArrayList<ChangeHandler<T>>();
  
  public final void fireChanged() {
    for(ChangeHandler<T> listener : listeners) {
      listener.onChanged();
    }
  }
  
  public final void scan() {
    for(ChangeHandler<T> listener : listeners) {
    }
  }
  
  public final void addListener(ChangeHandler<T> handler) {
    listeners.add(handler);
  }
  
}
