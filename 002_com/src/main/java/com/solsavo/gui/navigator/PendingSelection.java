/*
 * Holds at most one item that a navigator could not select yet and retries it each time the change
 * source reports a change. A newer pending item replaces an older one.
 */
package com.solsavo.gui.navigator;

import org.eclipse.jdt.annotation.Nullable;

public final class PendingSelection<T> implements ChangeHandler<T> {

  private final  NavigatorBase<T> navigator;
  private volatile @Nullable T pendingItem = null;
    
  public PendingSelection(NavigatorBase<T> navigator) {
    this.navigator = navigator;
  }
    
  public final void setPendingItem(T item) {
    pendingItem = item;
  }
  
  @Override
  public final void onChanged() {
    @Nullable T item;
    // Reads the volatile field once, so the null check and the retry use the same item.
    if((item = pendingItem) != null) {
      if(navigator.selectItem(item)) {
        // Cleared only on success. A failed retry re-parks the same item through selectItem.
        pendingItem = null;
      }
    }
  }

}
