/*
 * Carries the component whose theme changed, and a flag for whether the new appearance is dark, to
 * ThemeChangeListener callbacks.
 */
package com.solsavo.gui.utils;

import javax.swing.JComponent;

/**
 * isDark returns the dark-appearance flag given to the constructor.
 */
public final class ThemeChangeEvent {
   private final javax.swing.JComponent component;
   private final boolean highlight;

   public ThemeChangeEvent(javax.swing.JComponent component, boolean intensity) {
      this.component = component;
      this.highlight = intensity;
   }

   public final javax.swing.JComponent getComponent() {
      return this.component;
   }

   public final boolean isDark() {
      return this.highlight;
   }
}
