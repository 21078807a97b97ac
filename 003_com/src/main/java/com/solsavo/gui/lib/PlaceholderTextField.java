/*
 * Text field that paints a hint string in the disabled-text colour whenever it holds no text. The
 * hint is drawn after normal painting, at the left inset on the text baseline.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class PlaceholderTextField extends JTextField {

	private String placeholder;

	public PlaceholderTextField(Document pDoc, String pText, int pColumns) {
		super(pDoc, pText, pColumns);
	}

	public PlaceholderTextField() {
		super();
	}

	public PlaceholderTextField(String pText) {
		super(pText);
	}

	public PlaceholderTextField(int pColumns) {
		super(pColumns);
	}

	public PlaceholderTextField(String pText, int pColumns) {
		super(pText, pColumns);
	}

	@Override
	protected void paintComponent(Graphics pG) {
		super.paintComponent(pG);

		// Nothing is drawn for a null or empty placeholder or when any text is present.
		if (placeholder == null || placeholder.length() == 0 || getText().length() > 0) {
			return;
		}

		final Graphics2D g = (Graphics2D) pG;
		int baseline = getBaseline(getWidth(), getHeight());
		// getBaseline gives -1 when the UI has no baseline. The font's max ascent then keeps the
		// glyph tops at the top edge.
		if (baseline == -1) {
			baseline = pG.getFontMetrics().getMaxAscent();
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		UIUtils.applyDesktopHints(g);
		g.setColor(getDisabledTextColor());
		g.drawString(placeholder, getInsets().left, baseline);
	}

	/**
	 * @return the placeholder
	 */
	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * @param pPlaceholder the placeholder to set
	 */
	public void setPlaceholder(String pPlaceholder) {
		// This doesn't repaint, so the new hint appears at the next paint.
		placeholder = pPlaceholder;
	}

}
