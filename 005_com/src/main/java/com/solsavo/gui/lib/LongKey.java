/*
 * Wraps a long for use as a key, with value equality, hashing and ascending order; both factories
 * return null for a null boxed input instead of a key.
 */
package com.solsavo.gui.lib;

public class LongKey implements Comparable {

	private final long value;

	public static LongKey fromLong(Long length) {
		return length == null ? null : new LongKey(length.longValue());
	}

	public static LongKey fromInteger(Integer length) {
		return length == null ? null : new LongKey(length.intValue());
	}

	public LongKey(long value) {
		this.value = value;
	}

	public final long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj.getClass() == getClass() && ((LongKey) obj).value == value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int compareTo(Object o) {
		// Compares rather than subtracts, so Long.MIN_VALUE against 1 gives -1 without overflow.
		LongKey obj = (LongKey) o;
		LongKey me = this;
		if (me.value < obj.value) {
			return -1;
		} else if (me.value > obj.value) {
			return 1;
		} else {
			return 0;
		}
	}

}
