/*
 * Text field that paints a hint string in the disabled-text colour at the left inset while the
 * field is empty and a hint is set.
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

	public PlaceholderTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
	}

	public PlaceholderTextField() {
		super();
	}

	public PlaceholderTextField(final String text) {
		super(text);
	}

	public PlaceholderTextField(final int columns) {
		super(columns);
	}

	public PlaceholderTextField(final String text, final int columns) {
		super(text, columns);
	}

	@Override
	protected void paintComponent(final Graphics pG) {
		super.paintComponent(pG);

		// Nothing extra is drawn when there is no hint or the field holds any text, leaving the
		// normal painting alone.
		if (this.placeholder == null || this.placeholder.length() == 0 || getText().length() > 0) {
			return;
		}

		final Graphics2D g = (Graphics2D) pG;

		int baseline = getBaseline(getWidth(), getHeight());
		// getBaseline returns -1 when the UI offers no baseline; the font's maximum ascent then
		// places the text just inside the top edge.
		if (baseline == -1) {
			baseline = pG.getFontMetrics().getMaxAscent();
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		UIUtils.applyDesktopHints(g);
		g.setColor(getDisabledTextColor());
		// Drawing starts at the left inset so the hint lines up where typed text would begin.
		g.drawString(this.placeholder, getInsets().left, baseline);

	}

	/**
	 * @return the placeholder
	 */
	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * @param placeholder the placeholder to set
	 */
	public void setPlaceholder(String placeholder) {
		// Setting the hint does not repaint, so a new value shows only on the next paint.
		this.placeholder = placeholder;
	}
}
