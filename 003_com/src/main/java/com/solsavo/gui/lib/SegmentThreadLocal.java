/*
 * Gives each thread its own lazily created Swing text Segment.
 */
package com.solsavo.gui.lib;

import javax.swing.text.Segment;

final class SegmentThreadLocal extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new Segment();
	}
}
