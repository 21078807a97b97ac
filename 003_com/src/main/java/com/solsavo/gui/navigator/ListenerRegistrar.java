/*
 * Declares how a source accepts the Refreshable listeners that navigators attach to it.
 */
package com.solsavo.gui.navigator;

public interface ListenerRegistrar<T> {
  public abstract void addListener(Refreshable<T> listener);
}
