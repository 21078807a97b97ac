package com.solsavo.gui.lib;

/**
 * The debounce task of a {@link DebouncedDocumentListener}: waits until no change has come for the
 * listener's delay, then hands the latest text on.
 */
final class ActionOwner implements Runnable {

	private final DebouncedDocumentListener owner;

	ActionOwner(DebouncedDocumentListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		long wait;
		while ((wait = owner.lastUpdateTime + owner.delayMillis - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		owner.flushPending();
	}
}
