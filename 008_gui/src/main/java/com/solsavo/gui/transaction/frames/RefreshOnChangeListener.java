/*
 * Merges bursts of stateChanged calls into one frame.pFoZ on the Swing event thread. The flag
 * stays set until the queued task clears it, so calls in between add nothing.
 */
package com.solsavo.gui.transaction.frames;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RefreshOnChangeListener implements ChangeListener {
	
	private boolean scheduled;
	private zFSD frame;
	RefreshOnChangeListener(final zFSD frame) {
		this.frame = frame;
	}
	
	
	@Override
	public final void stateChanged(final ChangeEvent e) {
		if (!scheduled) {
			scheduled = true;
			SwingUtilities.invokeLater(() -> {
				scheduled = false;
				frame.pFoZ();
			});
		}
	}
}
