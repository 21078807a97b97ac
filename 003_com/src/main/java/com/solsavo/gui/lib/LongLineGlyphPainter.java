/*
 * Glyph painter wrapper that forwards metrics, hit-testing and span queries to the wrapped
 * painter, but keeps very long runs cheap. getBoundedPosition measures growing chunks instead of
 * the whole run. paint narrows the painted range to offsets near the clip, found by binary search.
 * Both steps share cached FontMetrics refreshed per font and a per-thread reusable Segment.
 */
package com.solsavo.gui.lib;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

// delegate to a sub-painter except when the line gets excessively long
final class LongLineGlyphPainter extends GlyphView.GlyphPainter {

	private final GlyphView.GlyphPainter delegate;
	private FontMetrics metrics;
	/**
	 * Each getSegment call overwrites this thread's Segment, so a returned segment is valid only
	 * until the next call on the same thread.
	 */
	private static final SegmentThreadLocal segmentHolder = new SegmentThreadLocal();

	LongLineGlyphPainter(GlyphView.GlyphPainter delegate) {
		this.delegate = delegate;
	}

	@Override
	public final int viewToModel(GlyphView view, float x, float y, Shape a, Position.Bias[] biasReturn) {
		return delegate.viewToModel(view, x, y, a, biasReturn);
	}

	@Override
	public final Shape modelToView(GlyphView view, int pos, Position.Bias b, Shape a) throws BadLocationException {
		return delegate.modelToView(view, pos, b, a);
	}

	@Override
	public final float getSpan(GlyphView view, int p0, int p1, TabExpander e, float x) {
		return delegate.getSpan(view, p0, p1, e, x);
	}

	@Override
	public final float getHeight(GlyphView view) {
		return delegate.getHeight(view);
	}

	@Override
	public final float getDescent(GlyphView view) {
		return delegate.getDescent(view);
	}

	@Override
	public final float getAscent(GlyphView view) {
		return delegate.getAscent(view);
	}

	private void updateMetrics(GlyphView view) {
		Font f = view.getFont();
		// Metrics are refetched only when the view's font differs from the cached one. The
		// container's metrics are used when present, otherwise the toolkit's.
		if (metrics == null || !f.equals(metrics.getFont())) {
			Container c = view.getContainer();
			metrics = (c != null) ? c.getFontMetrics(f) : Toolkit.getDefaultToolkit().getFontMetrics(f);
		}
	}

	// measures growing chunks of text until the fitting offset lies inside the measured range
	@Override
	public final int getBoundedPosition(GlyphView view, int p0, float x, float len) {
		// A length near Integer.MAX_VALUE means no bound, so the rest of the view fits.
		if ((int)len > Integer.MAX_VALUE - 1000) {
			return view.getEndOffset();
		}
		updateMetrics(view);
		TabExpander tabExpander = view.getTabExpander();
		// For example, p0 = 50 and len = 200.5 make the first chunk end at 251.
		int p = p0 + (int)(len + 1.0F);	// at least get 1 more character in
		for(;;) {
			int limit = Math.min(p, view.getEndOffset());
			int p1 = p0 + Utilities.getTabbedTextOffset(getSegment(view, p0, limit), metrics, x, x + len, tabExpander, p0, false);
			// An offset inside the chunk means the text stopped fitting there, and reaching the
			// view end means all of it fits. Otherwise the next chunk is re-measured from p0 and
			// extends len+1 further.
			if (p1 < limit || p1 == view.getEndOffset()) {
				return p1;
			}
			p = limit + (int)(len + 1.0F);
		}
	}

	// binary search
	private int searchEndOffset(GlyphView view, int start, int end, float relSpan, float startX, TabExpander tabExpander) {
		for(;;) {
			int mid = (end + start) / 2;
			// The search stops once the range is under 1000 characters, so the midpoint is off by
			// up to about 500. Callers widen by 1000 on each side.
			if (end - start < 1000) {
				return mid;
			}
			float width = Utilities.getTabbedTextWidth(getSegment(view, view.getStartOffset(), mid), metrics, startX, tabExpander, view.getStartOffset());
			if (width < relSpan) {
				start = mid;
			} else {
				end = mid;
			}
		}
	}

	@Override
	public final void paint(GlyphView view, Graphics g, Shape a, int p0, int p1) {
		Rectangle clip = g.getClipBounds();
		Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
		// This applies only when the clip is under a tenth of the allocation, such as an 800-px
		// clip in a 10000-px run.
		if (clip.width * 10 < alloc.width) {
			// The view to draw is much larger than the clip rectangle, which can happen when scrolling within a very long line.
			updateMetrics(view);
			TabExpander tabExpander = view.getTabExpander();

			// Evaluate the drawing boundaries by approximately computing the offsets of the clip rect.
			int startP, endP;
			// startP may fall below the view start, in which case p0 is kept unchanged.
			startP = searchEndOffset(view, view.getStartOffset(), view.getEndOffset(), clip.x - alloc.x, alloc.x, tabExpander) - 1000;
			// The second search starts from startP, but not before the view start, and targets the
			// clip's right edge.
			endP = searchEndOffset(view, Math.max(startP, view.getStartOffset()), view.getEndOffset(), clip.width + clip.x - alloc.x, alloc.x, tabExpander) + 1000;
			if (p0 < startP) {
				p0 = startP;
			}
			if (p1 > endP) {
				p1 = endP;
			}
		}
		delegate.paint(view, g, a, p0, p1);
	}

	private static Segment getSegment(GlyphView view, int p0, int p1) {
		Segment segment = (Segment) segmentHolder.get();
		try {
			view.getDocument().getText(p0, p1 - p0, segment);
		} catch (BadLocationException e) {
			// Wrapped as unchecked because getBoundedPosition and paint don't declare
			// BadLocationException.
			throw new RuntimeException(e);
		}
		return segment;
	}
}
