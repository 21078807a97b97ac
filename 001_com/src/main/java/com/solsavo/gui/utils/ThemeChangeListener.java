/*
 * Callback that receives a ThemeChangeEvent for each theme change it is told about.
 */
package com.solsavo.gui.utils;

import java.util.EventListener;

@FunctionalInterface
public interface ThemeChangeListener extends EventListener {
   void themeChanged(ThemeChangeEvent event);
}
