package com.solsavo.gui.utils;

import java.awt.Color;

/**
 * Colors taken from the look and feel for a themed component.
 */
public final class ThemeColors {

	private ThemeColors() {
	}

	/**
	 * A plain copy of a look-and-feel color: set on a component, it is kept when the look and feel
	 * updates the component (a UIResource color would be replaced).
	 */
	public static Color toThemeColor(Color color) {
		return color == null ? null : new Color(color.getRGB(), true);
	}
}
