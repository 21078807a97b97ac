package com.solsavo.gui.utils;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of highlighted session rows: the brightness that picks black or white text on a
 * highlight, and the background of a row without one.
 */
public final class ColorAdjuster {

	private ColorAdjuster() {
	}

	/**
	 * Perceived brightness from 0 to 255 (weights 0.299, 0.587, 0.114); callers compare it with
	 * 128. For example, yellow gives 225 and dark blue 15.
	 */
	public static int brightness(Color color) {
		return (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
	}

	/**
	 * The background a tree row has when it is not highlighted.
	 */
	public static Color getDefaultBackground() {
		return UIManager.getColor("Tree.textBackground");
	}
}
