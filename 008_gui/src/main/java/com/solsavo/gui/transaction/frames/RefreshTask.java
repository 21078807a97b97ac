/*
 * Runs pFoZ for a ModelObservingFrame, updating its flags under the frame's lock. pending is
 * cleared before the call, so only events arriving during pFoZ make the task post itself again.
 */
package com.solsavo.gui.transaction.frames;

import javax.swing.SwingUtilities;

final class RefreshTask implements Runnable {
	private ModelObservingFrame frame;
	RefreshTask(final ModelObservingFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void run() {
		synchronized (frame) {
			frame.running = true;
			frame.pending = false;
		}
		
		frame.pFoZ();
		
		synchronized (frame) {
			frame.running = false;
			frame.scheduled = false;
			if (frame.pending) {
				frame.scheduled = true;
				SwingUtilities.invokeLater(this);
			}
		}
	}
}
