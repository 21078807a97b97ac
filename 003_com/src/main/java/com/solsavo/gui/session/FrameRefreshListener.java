/*
 * Re-runs the frame's sequence filter whenever a configuration it is registered with reports a
 * change, such as new location patterns.
 */
package com.solsavo.gui.session;

import java.util.Objects;

/*package-private*/ final class FrameRefreshListener implements ConfigChangedListener {
	private AbstractSessionFrame frame;

	/*package-private*/ FrameRefreshListener(AbstractSessionFrame frame) {
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void configChanged() {
		this.frame.triggerSequenceFilter();
	}
}
