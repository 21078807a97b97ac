/*
 * Paragraph view whose line breaking follows the owning text area's lineWrap flag.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

final class WrappingParagraphView extends ParagraphView {
	private BetterTextArea area;

	WrappingParagraphView(BetterTextArea area, Element element) {
		super(element);
		this.area = Objects.requireNonNull(area);
	}

	@Override
	protected final void layout(int width, int height) {
		// With wrapping off, layout uses an unbounded width so lines are never broken.
		super.layout(area.lineWrap ? width : Integer.MAX_VALUE, height);
	}

	@Override
	public final float getMinimumSpan(int axis) {
		// Without wrapping the minimum equals the preferred span, so the view is not squeezed
		// below full line length.
		return area.lineWrap ? super.getMinimumSpan(axis) : super.getPreferredSpan(axis);
	}
}
