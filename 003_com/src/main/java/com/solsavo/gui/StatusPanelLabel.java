/*
 * Provides a status-bar label with a smaller font that restyles itself from flags. It draws an
 * etched border off Mac, a rounded outline ("lozenge") on Mac, and red highlighting when
 * prominent. Each setter stores its flag, then recomputes the colors and, for style changes, the
 * border. A theme listener recomputes the colors when dark mode changes. paint draws the outline
 * or fill, picks the text color from whether the window is active, then lets JLabel draw the text.
 */
package com.solsavo.gui;

import com.solsavo.PlatformManager;
import com.solsavo.gui.utils.AppearanceManager;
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
 * A small {@link JLabel} for the status panel that can draw an etched border or
 * a "lozenge"-style rounded outline.
 */
@SuppressWarnings("serial")
class StatusPanelLabel extends JLabel {

	/**
	 * One red is used for both the text and the background when the label is prominent.
	 */
	private static final Color errorColor = Color.red;

	private final boolean validateRoot;
	/**
	 * setEtched sets etched only off Mac and lozenge only on Mac, so on any one platform it turns
	 * on at most one of them.
	 */
	private boolean etched;
	private boolean lozenge;
	private boolean prominent;
	private boolean alt;

	/**
	 * Active and inactive color pairs chosen by updateColors and applied in paint according to
	 * window activation. The backgrounds are null when the label is neither prominent nor lozenge.
	 */
	private Color backgroundColor;
	private Color inactiveBackgroundColor;
	private Color textColor;
	private Color inactiveTextColor;

	/**
	 * 
	 * @param text
	 *            the initial text for the label
	 */
	StatusPanelLabel(String text) {
		this(text, false);
	}

	/**
	 * 
	 * @param text
	 *            the initial text for the label
	 * @param validateRoot
	 *            if true, this label will return true for
	 *            {@link JLabel#isValidateRoot()}.
	 */
	StatusPanelLabel(String text, boolean validateRoot) {
		super(text);
		this.validateRoot = validateRoot;
		Font font = this.getFont();
		// Scales the font to 83 percent; for example, a 13-point font becomes about 10.8 points.
		this.setFont(font.deriveFont(Font.PLAIN, font.getSize2D() * 0.83f));

		// Non-opaque, so no background fill is painted under the outline or fill that paint draws
		// itself.
		this.setOpaque(false);
		this.setText(text);

		// Colors depend on dark mode, so they are recomputed on a theme change. The lambda ignores
		// its flag because updateColors queries the component directly.
		AppearanceManager.addThemeListener(this, dark -> updateColors());
	}

	/**
	 * 
	 * @param etched
	 *            if true, use etched (Java-style) or lozenge (Mac-style) look
	 *            depending on the platform.
	 */
	public void setEtched(boolean etched) {
		// On Mac the flag selects the lozenge style; on any other platform it selects the etched
		// border.
		if (PlatformManager.isMac()) {
			this.lozenge = etched;
			Boolean.valueOf(this.lozenge);
			UIUtils.emptyHook();
		} else {
			this.etched = etched;
		}
		updateColors();
		updateBorder();
	}

	/**
	 * 
	 * @param alt
	 *            if true, use an alternate but similar color.
	 */
	public void setAlt(boolean alt) {
		this.alt = alt;
		// alt only changes lozenge background colors, so the border is not rebuilt.
		updateColors();
	}

	/**
	 * 
	 * @param prominent
	 *            if true, color this more visibly
	 */
	public void setProminent(boolean prominent) {
		this.prominent = prominent;
		updateColors();
		updateBorder();
	}

	private void updateBorder() {
		// The etched style uses a lowered etched line plus 4 pixels of side padding. The lozenge
		// style only pads the label, because its outline is drawn in paint.
		if (this.etched) {
			this.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(0, 4, 0, 4)));
		} else if (this.lozenge) {
			this.setBorder(new EmptyBorder(2, 5, 2, 5));
		} else {
			this.setBorder(null);
		}
	}

	private void updateColors() {
		// Prominent overrides both styles: red text and background while the window is active, and
		// pale red (255,128,128) for both while it is inactive.
		if (this.prominent) {
			this.textColor = errorColor;
			this.backgroundColor = errorColor;
			this.inactiveTextColor = this.inactiveBackgroundColor = new Color(255, 128, 128);
		} else if (this.lozenge) {
			// Lozenge text is white on a dark theme and gray 108 on a light one. Inactive text is
			// gray 132 in both.
			if (AppearanceManager.isComponentDark(this)) {
				this.textColor = Color.white;
			} else {
				this.textColor = new Color(108, 108, 108);
			}
			this.inactiveTextColor = new Color(132, 132, 132);

			if (AppearanceManager.isComponentDark(this)) {
				// backgroundColor is the outline color. alt picks lighter grays; on a dark theme
				// that is 144 active and 182 inactive instead of 128 and 144.
				if (this.alt) {
					// brighter so more visible
					this.backgroundColor = new Color(144, 144, 144);
					this.inactiveBackgroundColor = new Color(182, 182, 182);
				} else {
					this.backgroundColor = new Color(128, 128, 128);
					this.inactiveBackgroundColor = new Color(144, 144, 144);
				}
			} else {
				if (this.alt) {
					// brighter so more visible
					this.backgroundColor = new Color(144, 144, 144);
					this.inactiveBackgroundColor = new Color(204, 204, 204);
				} else {
					this.backgroundColor = new Color(144, 144, 144);
					this.inactiveBackgroundColor = new Color(182, 182, 182);
				}
			}
		} else {
			if (AppearanceManager.isComponentDark(this)) {
				this.textColor = Color.white;
			} else {
				this.textColor = new Color(108, 108, 108);
			}
			this.inactiveTextColor = new Color(132, 132, 132);
			// The plain style draws no outline or fill, so both backgrounds are null.
			this.backgroundColor = null;
			this.inactiveBackgroundColor = null;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Lozenge draws a 0.5-pixel antialiased rounded rectangle with 8-pixel arcs, sized one
		// pixel short of the width and height so the stroke stays inside the bounds.
		if (this.lozenge) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(this.activeBackground());
			g2d.setStroke(new BasicStroke(0.5f));
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
			g2d.dispose();
		} else if (this.etched && this.prominent) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(this.activeBackground());
			Insets insets = this.getBorder().getBorderInsets(this);

			g2d.fillRect(insets.left - 4, insets.top, getWidth() + 8 - (insets.left + insets.right),
					getHeight() - (insets.top + insets.bottom));
			g2d.dispose();
		}

		// The text color is chosen on every paint, so it follows window activation without a
		// separate listener.
		this.setForeground(UIUtils.isWindowActive(this) ? this.textColor : this.inactiveTextColor);
		super.paint(g);
	}

	private Color activeBackground() {
		// Returns null in the plain style, but paint only calls this for lozenge or for etched and
		// prominent, where both colors are set.
		return UIUtils.isWindowActive(this) ? this.backgroundColor : this.inactiveBackgroundColor;
	}

	@Override
	public boolean isValidateRoot() {
		// Returning true makes revalidate stop at this label instead of going further up the
		// hierarchy.
		if (this.validateRoot)
			return true;
		return super.isValidateRoot();
	}
}
