/*
 * Copies a changed scroll bar's value to the matching bar of the other pane.
 */
package com.solsavo.gui.utils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

final class ScrollSyncListener implements AdjustmentListener {

	private JScrollPane leftPane;

	private JScrollPane rightPane;

	/**
	 * Set while copying: setValue fires an event back into this listener, which must return early
	 * so the copy does not bounce between the panes.
	 */
	private boolean syncing;

	ScrollSyncListener(JScrollPane leftPane, JScrollPane rightPane) {
		this.leftPane = leftPane;
		this.rightPane = rightPane;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (syncing) {
			return;
		}
		syncing = true;
		Object source = e.getSource();
		if (source == leftPane.getVerticalScrollBar()) {
			// Raw values are copied, not proportions; the other bar's model clamps values outside
			// its own range.
			rightPane.getVerticalScrollBar().setValue(leftPane.getVerticalScrollBar().getValue());
		}
		else if (source == rightPane.getVerticalScrollBar()) {
			leftPane.getVerticalScrollBar().setValue(rightPane.getVerticalScrollBar().getValue());
		}
		else if (source == leftPane.getHorizontalScrollBar()) {
			rightPane.getHorizontalScrollBar().setValue(
					leftPane.getHorizontalScrollBar().getValue());
		}
		else if (source == rightPane.getHorizontalScrollBar()) {
			leftPane.getHorizontalScrollBar().setValue(
					rightPane.getHorizontalScrollBar().getValue());
		}
		syncing = false;
	}

}
