/*
 * Holds the latest object its navigator could not reveal yet, and a new call replaces an older
 * one. tryReveal retries that object and clears it only after reveal succeeds.
 */
package com.solsavo.gui.navigator;

import org.eclipse.jdt.annotation.Nullable;

public final class PendingReveal<T> implements Revealable<T> {
	private final Navigator<T> navigator;
	private volatile @Nullable T pending = null;

	public PendingReveal(Navigator<T> navigator) {
		this.navigator = navigator;
	}

	public final void setPending(T object) {
		this.pending = object;
	}

	@Override
	public final void tryReveal() {
		@Nullable
		T pos = pending;
		if (pos != null) {
			if (navigator.reveal(pos)) {
				pending = null;
			}
		}
	}
}
