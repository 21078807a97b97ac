package com.solsavo.gui.navigator;

/**
 * Receives change notifications, for example from a {@link ChangeBroadcaster}.
 */
public interface Refreshable<T> {
  /**
   * Called on every change notification from the source.
   */
  public abstract void refresh();

}
