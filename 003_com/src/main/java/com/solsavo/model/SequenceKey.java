/*
 * Key holding a sequence number, offset and length. compareTo orders only by sequence, so two keys
 * with equal sequence and different offsets or lengths compare as 0.
 */
package com.solsavo.model;

public final class SequenceKey implements Comparable {

    public final long sequence;
    public final long offset;
    public final long length;

    public SequenceKey(long sequence, long offset, long length) {
        this.sequence = sequence;
        this.offset = offset;
        this.length = length;
    }

	@Override
    public final int compareTo(Object o) {
        SequenceKey key = (SequenceKey) o;
        return Long.compare(this.sequence, key.sequence);
    }
}
