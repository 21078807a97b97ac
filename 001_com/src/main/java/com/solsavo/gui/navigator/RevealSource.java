/*
 * Accepts Revealables to retry later. Navigator registers its PendingReveal here when constructed.
 */
package com.solsavo.gui.navigator;

public interface RevealSource<T> {
	void register(Revealable<T> revealable);
}
