/*
 * Keeps a time-ordered list of buckets that sum observed byte counts. Each bucket is a start time,
 * an end time and a byte total, held at the same index of three parallel arrays and filled from 0
 * to pos. recordObservation joins an observation to an existing bucket, opens a new bucket after
 * the latest one, or inserts a bucket in time order for a late observation, using canExtendBucket
 * to choose. getData and the Externalizable methods read only the filled slots.
 */
package com.solsavo.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Flow implements Externalizable {

    /**
     * The three arrays always share one capacity, and pos is -1 while there are no buckets.
     */
    public volatile long[] bucketStart = new long[2];
    public volatile long[] bucketEnd = new long[bucketStart.length];
    public volatile long[] dataSize = new long[bucketEnd.length];
    public volatile int pos = -1;

    /**
     * Takes over the other flow's array references without copying their contents.
     */
    void populate(final com.xk72.charles.model.Flow flow) {
        bucketStart = flow.bucketStart;
        bucketEnd = flow.bucketEnd;
        dataSize = flow.dataSize;
        pos = flow.pos;
    }

    public synchronized List<SequenceKey> getData() {
        List<SequenceKey> v = new ArrayList<>();
        for (int i = 0; i <= pos; i++) {
            v.add(new SequenceKey(bucketStart[i], bucketEnd[i], dataSize[i]));
        }
        return v;
    }

    public void recordObservation(long time, int octets) {
        // Zero or negative byte counts are ignored.
        if (octets > 0) {
            if (pos < 0) {
                // Add the first bucket
                initBucket(time, octets, 0);
                pos = 0;
            } else {
                // We've already got some buckets
                if (canExtendBucket(pos, time, octets)) {
                    // Start a new bucket after the most recent one
                    ensureCapacity();
                    int next = pos + 1;
                    initBucket(time, octets, next);
                    pos = next;
                } else if (isBefore(pos, time)) {
                    // The observation is older than the most recent bucket
                    int loc = pos;
                    while (loc > 0 && isBefore(loc - 1, time)) loc--;
                    // At loc 0 there is no earlier bucket, so a new first bucket is inserted.
                    if (loc > 0 && !canExtendBucket(loc - 1, time, octets)) {
                        addToBucket(time, octets, loc - 1);
                    } else {
                        // Insert a new bucket at the correct position
                        synchronized (this) {
                            ensureCapacity();
                            // Counts the buckets from loc to pos that shift right by one slot;
                            // with pos 4 and loc 2, slots 2, 3 and 4 move.
                            int m = pos + 1 - loc;
                            if (m > 0) {
                                System.arraycopy(bucketStart, loc, bucketStart, loc+1, m);
                                System.arraycopy(bucketEnd, loc, bucketEnd, loc+1, m);
                                System.arraycopy(dataSize, loc, dataSize, loc+1, m);
                            }
                            pos++;
                            initBucket(time, octets, loc);
                        }
                    }
                } else {
                    addToBucket(time, octets, pos);
                }
            }
        }
    }

    private void ensureCapacity() {
        // Grows only when every slot is filled, doubling the capacity from 2 to 4, then to 8.
        if (pos + 1 == dataSize.length) {
            bucketStart = Arrays.copyOf(bucketStart, bucketStart.length << 1);
            bucketEnd = Arrays.copyOf(bucketEnd, bucketEnd.length << 1);
            dataSize = Arrays.copyOf(dataSize, dataSize.length << 1);
        }
    }

    private void addToBucket(long time, int octets, int loc) {
        dataSize[loc] += octets;
        if (time > bucketEnd[loc]) bucketEnd[loc] = time;
    }

    private void initBucket(long time, long octets, int loc) {
        bucketStart[loc] = time;
        bucketEnd[loc] = time;
        dataSize[loc] = octets;
    }

    private boolean canExtendBucket(int loc, long time, long octets) {
        // The time since the bucket was updated last
        long dt = time - bucketEnd[loc];
        // A gap under 10 always joins the bucket, including the negative gap of a late
        // observation.
        if (dt < 10) return false;
        if (dt > 1000) return true;
        // Start a new bucket once this one has run longer than a
        // limit that grows with the number of buckets
        int depth = 1 + dataSize.length / 32;
        int durationLimit = depth * 5000;
        if (time > bucketStart[loc] + durationLimit) return true;
        // A rate above the threshold keeps the observation in this bucket
        double rate = ((double) octets * dataSize[loc]) * depth / (dt * dt);
        long rateLimit = 20000;
        return !(rate > rateLimit);
    }

    private boolean isBefore(int loc, long time) {
        return time < bucketStart[loc];
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Layout: version byte 1, the bucket count, then the start, end and size longs for each
        // bucket.
        out.writeByte(1);
        synchronized (this) {
            int n = pos + 1;
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                out.writeLong(bucketStart[i]);
                out.writeLong(bucketEnd[i]);
                out.writeLong(dataSize[i]);
            }
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        byte ver = in.readByte();
        if (ver != 1) {
            throw new IllegalStateException("Unrecognised serialised format");
        }
        int n = in.readInt();
        // At least 2 slots, so that doubling can grow the arrays; a count of 0 restores pos -1.
        bucketStart = new long[Math.max(n, 2)];
        bucketEnd = new long[bucketStart.length];
        dataSize = new long[bucketStart.length];
        for (int i = 0; i < n; i++) {
            bucketStart[i] = in.readLong();
            bucketEnd[i] = in.readLong();
            dataSize[i] = in.readLong();
        }
        pos = n - 1;
    }

}
