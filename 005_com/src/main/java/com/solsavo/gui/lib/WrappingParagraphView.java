/*
 * Lays out paragraphs at the given width only when the area's lineWrap is set; otherwise it lays
 * out with unlimited width and reports the preferred span as the minimum.
 */
package com.solsavo.gui.lib;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

final class WrappingParagraphView extends ParagraphView {
	private BetterTextArea area;

	WrappingParagraphView(BetterTextArea area, Element element) {
		super(element);
		this.area = area;
	}

	@Override
	protected final void layout(final int width, final int height) {
		if (area.lineWrap) {
			super.layout(width, height);
		} else {
			super.layout(Integer.MAX_VALUE, height);
		}
	}

	@Override
	public final float getMinimumSpan(final int axis) {
		if (area.lineWrap) {
			return super.getMinimumSpan(axis);
		}
		return super.getPreferredSpan(axis);
	}

}
