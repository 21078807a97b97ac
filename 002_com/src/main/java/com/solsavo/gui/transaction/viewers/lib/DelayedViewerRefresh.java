package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Waits until one second after its creation and then, if its render task is still the viewer's pending one, schedules a refresh on the Swing thread.
 */
final class DelayedViewerRefresh implements Runnable {
	private Runnable task;
	final AbstractScrollPaneTransactionViewer<?> viewer;
	private final long deadline;

	DelayedViewerRefresh(AbstractScrollPaneTransactionViewer<?> v, Runnable task) {
		this.task = task;
		this.viewer = Objects.requireNonNull(v);
		// Fixed at construction, so time spent queued behind an older refresh counts toward the
		// one-second wait.
		this.deadline = System.currentTimeMillis() + 1000L;
	}
	
	@Override
	public final void run() {
	    synchronized (this.viewer.lock) {
	        // Superseded before it started, so skip the wait.
	        if (this.viewer.pendingHolder != this.task) {
	            return;
	        }
	    }
	    long now;
	    try {
	        while ((now = (this.deadline - System.currentTimeMillis())) > 0L)
	            Thread.sleep(now);
	    } catch (InterruptedException e) {
	        Thread.currentThread().interrupt();
	        return;
	    }
	    synchronized (this.viewer.lock) {
	        if (this.viewer.pendingHolder != this.task)
	            return;
	        SwingUtilities.invokeLater(new ViewerRefreshTask(this));
	    }
	}
}
