/*
 * Holder of two values with getters only; neither field can be reassigned after construction.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import lombok.Getter;

public final class Pair<K, V> {

	@Getter
	private K	first;
	@Getter
	private V	second;

	public Pair(K first, V second) {
		this.first = first;
		this.second = second;
	}

}
