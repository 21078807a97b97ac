/*
 * Each instance holds state for one direction and raises its wrap count when a non-negative raw
 * value follows a negative last raw value.
 */
package com.solsavo.export.pcap;

// Extends 32-bit TCP sequence numbers to 64 bits by counting wrap-arounds
final class SequenceUnwrapper {

    private Integer lastRaw;
    private Long lastExtended;
    private int cycles;

    public final long extendSequence(int sequence) {
        // Unsigned value: -1 maps to 4294967295.
        long base = sequence >= 0 ? sequence : ((long)Integer.MAX_VALUE + (sequence - Integer.MIN_VALUE)) + 1;
        if (lastRaw != null && sequence >= 0 && lastRaw < 0) {
            ++cycles;
        }
        long seq = base + ((long)cycles << 32);
        if (lastExtended == null || seq > lastExtended) {
            lastRaw = sequence;
            lastExtended = seq;
        }
        return seq;
    }

}
