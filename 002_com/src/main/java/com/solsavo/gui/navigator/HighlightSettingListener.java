/*
 * Applies the "highlightTreeChanges" setting to a navigator's tree whenever that property changes.
 */
package com.solsavo.gui.navigator;

import com.xk72.core.PropertyListenerRegistry;
import com.xk72.core.WeakOwnerListener;

import java.beans.PropertyChangeEvent;
import java.util.Objects;

final class HighlightSettingListener extends WeakOwnerListener {

  HighlightSettingListener(AbstractNavigator navigator, PropertyListenerRegistry registry, AbstractNavigator actual) {
    super(registry, actual);
    Objects.requireNonNull(navigator);
  }

  @Override
  public final void onPropertyChange(Object self, PropertyChangeEvent pce) {
    // The cast requires the owner handed to the superclass to be an AbstractNavigator.
    AbstractNavigator navigator = (AbstractNavigator)self;
    // Unboxing requires the new value to be a non-null Boolean.
    boolean selected = (boolean)pce.getNewValue();
    navigator.tree.setHighlightingEnabled(selected);
  }

}
