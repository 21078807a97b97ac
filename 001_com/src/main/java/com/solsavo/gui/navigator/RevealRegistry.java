/*
 * Keeps registered Revealables in a copy-on-write list, so revealAll can walk them while others
 * register. It asks each one to retry its deferred reveal.
 */
package com.solsavo.gui.navigator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("serial")
public class RevealRegistry<T> {
	private final List<Revealable<T>> revealables = new CopyOnWriteArrayList<>();

	public final void revealAll() {
		for (Revealable<T> revealable : revealables) {
			revealable.tryReveal();
		}
	}

	public final void checkAll() {
		for (Revealable<T> revealable : revealables) {
		}
	}

	public final void register(Revealable<T> revealable) {
		revealables.add(revealable);
	}
}
