package com.solsavo.gui.utils;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * A preferredWidth above 0 fixes the preferred width, and the height follows the text wrapped at
 * that width. With 0, both come from the text.
 */
class MyJTextArea extends JTextArea {
	private final int preferredWidth;

	MyJTextArea(String text) {
		this(text, 0);
	}

	MyJTextArea(String text, int preferredWidth) {
		super(text);
		this.preferredWidth = preferredWidth;
	}

	@Override public Dimension getPreferredSize() {
		setMinimumSize(null);
		Dimension currentSize = getSize();
		boolean isSetSize = false;
		// Temporarily give an unsized area the preferred width.
		if(preferredWidth > 0 && currentSize.width == 0) {
			// The text UI sizes its view only from a height above the insets, so the height is not
			// 0; the width then decides where lines wrap. The real size is restored below.
			setSize(preferredWidth, Integer.MAX_VALUE);
			isSetSize = true;
		}

		// Calculate the preferred height based on the current width.
		Dimension preferredSize = super.getPreferredSize();

		// Set the minimum size to the preferred width (or 100) and the preferred height.
		setMinimumSize(new Dimension(preferredWidth > 0? preferredWidth : 100, preferredSize.height));

		// Re-size to old size.
		if(isSetSize) setSize(currentSize);

		// The minimum width falls back to 100 when no width was given, but the preferred width
		// then comes from the text.
		return new Dimension(
			preferredWidth > 0? preferredWidth : preferredSize.width,
			preferredSize.height);
	}
}
