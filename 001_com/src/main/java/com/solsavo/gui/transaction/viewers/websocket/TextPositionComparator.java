/*
 * Orders selected text runs by absolute position, top to bottom and then left to right, so that
 * copied text follows the page layout.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.util.Comparator;

import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;

final class TextPositionComparator implements Comparator {
	private SelectAwareXHTMLPanel panel;

	TextPositionComparator(SelectAwareXHTMLPanel panel) {
		this.panel = panel;
	}

	@Override
	public final int compare(Object a, Object b) {
		InlineText ta = (InlineText) a;
		InlineText tb = (InlineText) b;

		InlineLayoutBox paParent = ta.getParent();
		int ax = paParent.getAbsX() + ta.getX();
		// A run's row is taken from its parent box's baseline rather than from the run's own top,
		// so runs of different heights on one line share a row.
		int ay = paParent.getAbsY() + paParent.getBaseline();
		InlineLayoutBox pbParent = tb.getParent();
		int bx = pbParent.getAbsX() + tb.getX();
		int by = pbParent.getAbsY() + pbParent.getBaseline();

		// Vertical order decides first, and only runs on the same baseline fall through to x. For
		// example, a run at x 300 on baseline 50 comes before a run at x 10 on baseline 80.
		if (ay < by) {
			return -1;
		} else if (by < ay) {
			return 1;
		} else if (ax < bx) {
			return -1;
		} else if (bx < ax) {
			return 1;
		}

		return 0;
	}
}
