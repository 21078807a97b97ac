package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Task responsible for applying a delay to a viewer refresh task, whilst allowing multiple back-to-back updates do not queue up
 */
final class DelayedUpdateTask implements Runnable {

	final AbstractScrollPaneTransactionViewer owner;
	private Runnable task;
	private final long deadline;

	DelayedUpdateTask(AbstractScrollPaneTransactionViewer owner, Runnable task) {
		this.task = task;
		this.owner = Objects.requireNonNull(owner);
		// The deadline is fixed at creation. A task created at t=5000 ms refreshes no earlier than
		// t=6000 ms.
		this.deadline = System.currentTimeMillis() + 1000;
	}

	@Override
	public final void run() {
		// Checked before sleeping so a superseded task exits without waiting.
		synchronized (owner.lock) {
			// Task superseded by a later task
			if (owner.pendingTask != task) {
				return;
			}
		}

		try {
			long sleepTime = deadline - System.currentTimeMillis();
			// Sleeps in a loop in case a sleep wakes early.
			while (sleepTime > 0) {
				Thread.sleep(sleepTime);
				sleepTime = deadline - System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
		}

		synchronized (owner.lock) {
			// Task superseded by a later task
			if (owner.pendingTask != task) {
				return;
			}

			SwingUtilities.invokeLater(new ViewerRefreshTask(this));
		}
	}

}
