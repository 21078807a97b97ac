/*
 * Immutable long holder ordered numerically, with of factories that map a null boxed value to
 * null.
 */
package com.solsavo.gui.lib;

public class LongWrapper implements Comparable {

	public static LongWrapper of(Long value) {
		return value != null ? new LongWrapper(value) : null;
	}

	public static LongWrapper of(Integer value) {
		return value != null ? new LongWrapper(value) : null;
	}

	private final long value;

	public LongWrapper(long value) {
		this.value = value;
	}

	public final long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact class, so a subclass instance never equals a LongWrapper.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return ((LongWrapper)o).value == value;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together, the same way Long.hashCode does.
		return (int)(value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public int compareTo(Object arg0) {
		// A non-LongWrapper argument throws ClassCastException. Explicit comparisons avoid the
		// overflow that subtraction would give, for example with Long.MIN_VALUE against 1.
		LongWrapper o = (LongWrapper)arg0;
		LongWrapper self = this;
		if (self.value < o.value) {
			return -1;
		}
		if (self.value > o.value) {
			return 1;
		}
		return 0;
	}

}
