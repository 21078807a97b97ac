/*
 * Links two scroll panes so that scrolling either one, vertically or horizontally, moves the other
 * to the same value through one shared listener.
 */
package com.solsavo.gui.utils;

import javax.swing.JScrollPane;

public final class ScrollPaneSync {

	public static void linkScrollPanes(JScrollPane left, JScrollPane right) {
		ScrollSyncListener l = new ScrollSyncListener(left, right);
		left.getVerticalScrollBar().addAdjustmentListener(l);
		right.getVerticalScrollBar().addAdjustmentListener(l);
		left.getHorizontalScrollBar().addAdjustmentListener(l);
		right.getHorizontalScrollBar().addAdjustmentListener(l);
	}

}
