/*
 * Callback that a ChangeSource invokes when its contents change.
 */
package com.solsavo.gui.navigator;

public interface ChangeHandler<T> {
  
  void onChanged();
  
}
