package com.solsavo.gui.navigator;

import com.xk72.io.PropertyChangeSource;
import com.xk72.io.WeakSourceListener;

import java.beans.PropertyChangeEvent;
import java.util.Objects;

/**
 * A weak listener for the highlight configuration setting.  When this is
 * changed then the navigator is updated accordingly.
 */
final class HighlightSettingListener extends WeakSourceListener {
  /**
   * The navigator argument is only checked for null; the target is the navigator that receives the
   * setting.
   */
  HighlightSettingListener(TreeNavigator navigator, PropertyChangeSource source, TreeNavigator target) {
    super(source, target);
    Objects.requireNonNull(navigator);
  }

  @Override
  public final void onChange(Object target, PropertyChangeEvent event) {
    TreeNavigator TreeNavigator = (TreeNavigator) target;
    // The event's new value must be a non-null Boolean, or the unboxing throws.
    boolean b = (Boolean) event.getNewValue();
    TreeNavigator.tree.setHighlightingEnabled(b);
  }

}
