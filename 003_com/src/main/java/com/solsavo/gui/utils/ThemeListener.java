/*
 * Callback run with a ThemeEvent on a theme change; lambda-friendly.
 */
package com.solsavo.gui.utils;

import java.util.EventListener;

@FunctionalInterface
public interface ThemeListener extends EventListener {
    void themeChanged(ThemeEvent event);
}
