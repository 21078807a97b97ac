/*
 * Value passed to ThemeListener callbacks, pairing a Swing component with a flag saying whether
 * the theme is dark; both are fixed at construction.
 */
package com.solsavo.gui.utils;

import javax.swing.JComponent;

public final class ThemeEvent {
    private final JComponent component;
    private final boolean dark;

    public ThemeEvent(final JComponent component, final boolean dark) {
        this.component = component;
        this.dark = dark;
    }

    public final JComponent getComponent() {
        return component;
    }

    public final boolean isDark() {
        return dark;
    }
}
