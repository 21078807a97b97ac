/*
 * Label view for wrapped text. It wraps its default painter in a LongLineGlyphPainter and reports
 * a fixed span for long runs. Its minimum width is the widest whitespace-free stretch, cached
 * until a width preference change resets it.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

final class WrappedLabelView extends LabelView {

	/**
	 * -1 marks the span as not yet computed. Once computed, it is kept until the width preference changes.
	 */
	private float minimumSpan = -1;

	WrappedLabelView(BetterTextArea wrapper, Element element) {
		super(element);
		Objects.requireNonNull(wrapper);
		// checkPainter installs the default painter, so getGlyphPainter has one to wrap.
		checkPainter();
		GlyphView.GlyphPainter old = getGlyphPainter();
		setGlyphPainter(new LongLineGlyphPainter(old));
	}

	@Override
	public void preferenceChanged(View child, boolean width, boolean height) {
		if (width) {
			minimumSpan = -1;
		}
		super.preferenceChanged(child, width, height);
	}

	@Override
	public final float getTabbedSpan(float x, TabExpander e) {
		int p0 = getStartOffset();
		// report a large fixed span for long runs instead of measuring them
		if (getEndOffset() - p0 > 1000) {
			// Runs over 1000 characters, such as a 5000-character line, report 10000 without being
			// measured.
			return 10000;
		}
		return super.getTabbedSpan(x, e);
	}

	@Override
	public final float getMinimumSpan(int axis) {
		switch (axis) {
		case View.X_AXIS:
			if (minimumSpan < 0) {
				// Starting at 0 means an empty or all-whitespace run yields 0.
				minimumSpan = 0;
				int p0 = getStartOffset();
				int p1 = getEndOffset();
				Segment s = getText(p0, p1);
				char c = s.first();
				int breakStart = p0;
				boolean pendingSurrogate = false;
				char highSurrogate = 0;
				// Each whitespace character ends a stretch whose width is measured. For example,
				// "ab cdef" gives the width of "cdef".
				for(int i = p0; i < p1; i++) {
					if (pendingSurrogate) {
						pendingSurrogate = false;
						// After a high surrogate, the pair is decoded so supplementary whitespace
						// also breaks, and the next stretch starts after the low surrogate.
						if (Character.isWhitespace(Character.toCodePoint(highSurrogate, c))) {
							minimumSpan = Math.max(minimumSpan, getPartialSpan(breakStart, i));
							breakStart = i+1;
						}
					} else if (Character.isHighSurrogate(c)) {
						pendingSurrogate = true;
						highSurrogate = c;
					} else if (Character.isWhitespace(c)) {
						minimumSpan = Math.max(minimumSpan, getPartialSpan(breakStart, i));
						breakStart = i+1;
					}
					c = s.next();
				}
				// Measures the final stretch, which has no trailing whitespace.
				if (breakStart < p1) {
					minimumSpan = Math.max(minimumSpan, getPartialSpan(breakStart, p1));
				}
			}
			return minimumSpan;
		case View.Y_AXIS:
			return super.getMinimumSpan(axis);
		default:
			throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}

}
