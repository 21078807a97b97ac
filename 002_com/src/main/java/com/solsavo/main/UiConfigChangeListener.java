/*
 * Reapplies the display font whenever the user interface configuration property changes, reading
 * the new configuration from the event.
 */
package com.solsavo.main;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.UIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class UiConfigChangeListener implements PropertyChangeListener {

  private final ContextInitTask task;

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    // A null new value makes the getDisplayFont call below throw.
    UserInterfaceConfiguration cfg = (UserInterfaceConfiguration) e.getNewValue();
    String f = cfg.getDisplayFont();
    Integer s = cfg.getDisplayFontSize();
    // skipped only when the name is null and the size is Integer.MAX_VALUE
    if (!Objects.equals(null, f) || !Objects.equals(Integer.MAX_VALUE, s)) {
      // For example, a null font with size 12 still gets here, and the null name is passed to
      // applyFont.
      UIUtils.applyFont(f, s);
    }
  }

}
