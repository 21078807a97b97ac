/*
 * Source of change notifications; NavigatorBase registers its pending-selection handler here.
 */
package com.solsavo.gui.navigator;

public interface ChangeSource<T> {

  void addListener(ChangeHandler<T> handler);
  
}
