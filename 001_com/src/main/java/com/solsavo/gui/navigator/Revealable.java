/*
 * Something that can retry a deferred reveal, such as PendingReveal.
 */
package com.solsavo.gui.navigator;

public interface Revealable<T> {
	void tryReveal();
}
