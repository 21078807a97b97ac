package com.solsavo.export.pcap;

/**
 * Sequence number extender.
 * <p>
 * TCP sequence numbers wrap at 2^32. For example, sequence number 4294967300 is
 * equivalent to sequence number 4, so older packets may use the same sequence
 * numbers as newer packets. To work around this, we keep track of how many times
 * the sequence number has wrapped around.
 * </p>
 */
final class SequenceTracker {
	private Integer lastSequence;
	private Long lastExtended;
	private int wrapCount;

	public final long extendSequence(int sequence) {
		long result = sequence >= 0 ? sequence : 2147483647L + (sequence - Integer.MIN_VALUE) + 1L;

		if (this.lastSequence != null && sequence >= 0 && this.lastSequence < 0) {
			this.wrapCount++;
		}

		result += (long) this.wrapCount << 32;
		// Only update if we have a more up-to-date packet
		// independent of the wrap-counting
		if (this.lastExtended == null || result > this.lastExtended) {
			this.lastSequence = sequence;
			this.lastExtended = result;
		}

		return result;
	}
} // SequenceTracker
