/*
 * A status-strip label that is drawn plain, etched, or on macOS as a rounded lozenge, with an
 * optional prominent red mode. Each setter stores its flag and calls updateColors, which picks
 * text and background colours for active and inactive windows from the flags and the theme.
 * Setters that change the shape also call applyBorder. paint draws the chosen decoration and sets
 * the foreground for the window's active state before the normal label painting. Colours are also
 * recomputed on every theme change.
 */
package com.solsavo.gui;

import com.solsavo.PlatformManager;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * A JLabel designed for use in the status strip of a window.
 */
class StatusPanelLabel extends JLabel {
	private static final Color prominentColor = Color.red;
	/**
	 * When true, revalidating the label stops at the label instead of climbing to its parents.
	 */
	private final boolean validateRoot;
	/**
	 * Only setEtched writes etched and lozenge, and on a given platform it writes just one of
	 * them, so the other stays false.
	 */
	private boolean etched, lozenge, prominent, alt;
	/**
	 * Until a setter or a theme change runs updateColors, all four of these are null. In the plain
	 * style the two backgrounds stay null.
	 */
	private Color backgroundColor, inactiveBackgroundColor, textColor, inactiveTextColor;

	StatusPanelLabel(String text) {
		this(text, false);
	}

	StatusPanelLabel(String text, boolean validateRoot) {
		super(text);
		this.validateRoot = validateRoot;
		Font font = getFont();
		// Shrinks the font to 83% in plain style; for example, 13pt becomes about 10.8pt.
		setFont(font.deriveFont(Font.PLAIN, font.getSize2D() * 0.83f));
		setOpaque(false);
		setText(text);
		// Recomputes the colours on later theme changes, such as a switch between light and dark.
		ThemeUtils.registerThemeListener(this, theme -> updateColors());
	}

	public void setEtched(boolean value) {
		// On macOS an etched request becomes the lozenge style; elsewhere it becomes a lowered
		// etched border.
		if (PlatformManager.isMac()) {
			this.lozenge = value;
			Boolean.valueOf(this.lozenge);
			UIUtils.emptyHook();
		} else {
			this.etched = value;
		}
		updateColors();
		applyBorder();
	}

	/**
	 * Alt only affects lozenge backgrounds, so the border does not need updating.
	 */
	public void setAlt(boolean alt) {
		this.alt = alt;
		updateColors();
	}

	public void setProminent(boolean prominent) {
		this.prominent = prominent;
		updateColors();
		applyBorder();
	}

	/**
	 * Etched gets a lowered etched border plus 4px padding on each side. Lozenge gets 2px/5px
	 * padding around the outline that paint draws. Otherwise there is no border.
	 */
	private void applyBorder() {
		if (etched) {
			setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(0, 4, 0, 4)));
		} else if (lozenge) {
			setBorder(new EmptyBorder(2, 5, 2, 5));
		} else {
			setBorder(null);
		}
	}

	private void updateColors() {
		// Prominent overrides the other styles: red text and background, with a lighter red in
		// inactive windows.
		if (prominent) {
			textColor = prominentColor;
			backgroundColor = prominentColor;
			inactiveTextColor = inactiveBackgroundColor = new Color(255, 128, 128);
		} else if (lozenge) {
			if (ThemeUtils.isDarkAppearance(this)) {
				textColor = Color.WHITE;
			} else {
				textColor = new Color(108, 108, 108);
			}
			inactiveTextColor = new Color(132, 132, 132);

			// In the light theme the active background is the same grey with or without alt; only
			// the inactive grey changes.
			if (ThemeUtils.isDarkAppearance(this)) {
				if (alt) {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(182, 182, 182);
				} else {
					backgroundColor = new Color(128, 128, 128);
					inactiveBackgroundColor = new Color(144, 144, 144);
				}
			} else {
				if (alt) {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(204, 204, 204);
				} else {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(182, 182, 182);
				}
			}
		} else {
			if (ThemeUtils.isDarkAppearance(this)) {
				textColor = Color.WHITE;
			} else {
				textColor = new Color(108, 108, 108);
			}
			inactiveTextColor = new Color(132, 132, 132);
			backgroundColor = null;
			inactiveBackgroundColor = null;
		}
	}

	public void paint(Graphics g) {
		// The lozenge is only an outline. It is a 0.5px rounded stroke in the background colour,
		// drawn one pixel short of the width and height so it stays inside the bounds.
		if (lozenge) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(currentBackgroundColor());
			g2d.setStroke(new BasicStroke(0.5f));
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
			g2d.dispose();
		} else if (etched && prominent) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(currentBackgroundColor());
			Insets insets = getBorder().getBorderInsets(this);
			g2d.fillRect(insets.left - 4, insets.top, getWidth() + 8 - (insets.left + insets.right),
					getHeight() - (insets.top + insets.bottom));
			g2d.dispose();
		}
		// Set on every paint so the text colour follows the window's active state at each repaint.
		setForeground(UIUtils.isWindowActive(this) ? textColor : inactiveTextColor);
		super.paint(g);
	}

	private Color currentBackgroundColor() {
		if (UIUtils.isWindowActive(this)) {
			return backgroundColor;
		} else {
			return inactiveBackgroundColor;
		}
	}

	public boolean isValidateRoot() {
		if (validateRoot) {
			return true;
		} else {
			return super.isValidateRoot();
		}
	}
}
