package com.solsavo.gui.lib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border which draws a one-pixel line along the top, as {@link BottomLineBorder} does along the bottom.
 */
public class TopLineBorder extends AbstractBorder {

	private final Color color;

	public TopLineBorder(final Color color) {
		this.color = color;
	}

	@Override
	public Insets getBorderInsets(final Component c, final Insets insets) {
		insets.top = 1;
		insets.left = 0;
		insets.right = 0;
		insets.bottom = 0;
		return insets;
	}

	@Override
	public Insets getBorderInsets(final Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
		g.setColor(color);
		g.drawLine(x, y, x + w, y);
	}
}
