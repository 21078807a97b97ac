package com.solsavo.export.pcap;

final class SequenceTracker {
	private Integer lastRaw;
	private Long lastExtended;
	private int wraps;

	public final long unwrap(final int seq) {
		long eseq;
		// compute an unsigned 32-bit sequence number
		if (seq >= 0) {
			eseq = seq;
		} else {
			eseq = (long) Integer.MAX_VALUE + (seq - Integer.MIN_VALUE) + 1L;
		}
		// track wraps
		if (lastRaw != null && seq >= 0 && lastRaw < 0) {
			wraps++;
		}
		// compute a 64-bit sequence number by correcting for # of wraps seen so far
		long val = eseq + ((long) wraps << 32);
		// avoid setting a backwards value
		if (lastExtended == null || val > lastExtended) {
			lastRaw = seq;
			lastExtended = val;
		}
		return val;
	}
}
