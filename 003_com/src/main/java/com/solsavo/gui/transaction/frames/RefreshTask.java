/*
 * Runs a frame's reapplyModel on the event thread while keeping its refresh flags consistent,
 * queueing itself again if an event set dirty during the reapply.
 */
package com.solsavo.gui.transaction.frames;

import java.util.Objects;

import javax.swing.SwingUtilities;

final class RefreshTask implements Runnable {
	private ModelViewFrame owner;
	
	RefreshTask(final ModelViewFrame owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		synchronized (owner) {
			owner.updating = true;
			owner.dirty = false;
		}
		
		// Called outside the lock so threads raising model events are not blocked for the whole
		// reapply.
		owner.reapplyModel();
		
		synchronized (owner) {
			owner.updating = false;
			owner.scheduled = false;
			if (owner.dirty) {
				owner.scheduled = true;
				SwingUtilities.invokeLater(this);
			}
		}
	}
}
