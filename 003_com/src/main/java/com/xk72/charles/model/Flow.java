/*
 * Groups timed data observations into time-ordered buckets, each with a start time, an end time
 * and a total size, kept in three parallel arrays indexed together. recordObservation either
 * extends the last bucket, appends a new one, or inserts one among earlier buckets, and uses
 * shouldStartBucket to decide when a gap is big enough to split. pos marks the last used slot and
 * is -1 when there are no buckets, and the arrays grow by doubling. getData and the Externalizable
 * methods copy out only slots 0 to pos.
 */
package com.xk72.charles.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class 
Flow implements Externalizable
{
    /**
     * Slot i of each array belongs to the same bucket; the arrays start with room for two buckets.
     */
    public volatile long[] bucketStart = new long[2];
    public volatile long[] bucketEnd = new long[bucketStart.length];
    public volatile long[] dataSize = new long[bucketEnd.length];
    
    /**
     * Index of the last used bucket, or -1 when empty; slots beyond it are spare capacity.
     */
    public volatile int pos = -1;
    
    void
    populate(com.solsavo.model.Flow flowData)
    {
        // Takes the other flow's arrays themselves, so both objects share them until either one
        // resizes.
        this.bucketStart = flowData.bucketStart;
        this.bucketEnd = flowData.bucketEnd;
        this.dataSize = flowData.dataSize;
        this.pos = flowData.pos;
    }

    public synchronized List<FlowBucket> getData()
    {
        final List<FlowBucket> data = new ArrayList<>();
        for (int i = 0; i <= pos; i++)
        {
            data.add(new FlowBucket(bucketStart[i], bucketEnd[i], dataSize[i]));
        }
        return data;
    }

    public void
    recordObservation(final long when, final int size)
    {
        // Zero or negative sizes are ignored entirely.
        if (size > 0)
        {
            if (pos < 0)
            {
                // no existing buckets
                ensureCapacity();
                setBucket(when, size, 0);
                pos = 0;
            }
            else if (shouldStartBucket(pos, when, size))
            {
                // add another
                ensureCapacity();
                // Reached only when the time is at least 10 ms past the last bucket's end; a time
                // before that bucket's start always fails shouldStartBucket's first test and falls
                // through to the insertion branch.
                final int ix = pos + 1;
                setBucket(when, size, ix);
                pos = ix;
            }
            else if (isBeforeBucketStart(pos, when))
            {
                // need to insert
                int insertAfter = pos;
                // Walk back while the time is before the previous bucket's start; with starts 0,
                // 2000, 4000 and when 2500, it stops at insertAfter 2 because 2500 is not before
                // 2000.
                while (insertAfter > 0 && isBeforeBucketStart(insertAfter - 1, when))
                {
                    insertAfter--;
                }
                // If the preceding bucket would absorb this observation, add to it instead of
                // inserting; addToBucket leaves its start alone, which holds because the time is
                // at or after that start.
                if (insertAfter > 0 && !shouldStartBucket(insertAfter - 1, when, size))
                {
                    addToBucket(when, size, insertAfter - 1);
                }
                else
                {
                    synchronized (this)
                    {
                        int ix = insertAfter;
                        int moveCount;
                        ensureCapacity();
                        // moveCount is the number of buckets from ix to pos that shift up one slot
                        // to free ix; ensureCapacity above guarantees that slot pos+1 exists.
                        if ((moveCount = (pos + 1) - ix) > 0)
                        {
                            // some buckets after this one need to move down
                            System.arraycopy(bucketStart, ix, bucketStart, ix + 1, moveCount);
                            System.arraycopy(bucketEnd, ix, bucketEnd, ix + 1, moveCount);
                            System.arraycopy(dataSize, ix, dataSize, ix + 1, moveCount);
                        }
                        pos++;
                        // pos is raised before filling, so the new bucket at insertAfter, which
                        // equals ix, falls inside the used range.
                        setBucket(when, size, insertAfter);
                    }
                }
            }
            else
            {
                // add to existing
                addToBucket(when, size, pos);
            }
        }
    }
    
    private void
    ensureCapacity()
    {
        //  resize arrays if needed
        if (pos + 1 == dataSize.length)
        {
            bucketStart = Arrays.copyOf(bucketStart, Math.max(1, bucketStart.length << 1));
            bucketEnd = Arrays.copyOf(bucketEnd, Math.max(1, bucketEnd.length << 1));
            dataSize = Arrays.copyOf(dataSize, Math.max(1, dataSize.length << 1));
        }
    }
    
    private void
    addToBucket(
        final long when,
        final int size,
        final int ix)
    {
        dataSize[ix] += size;
        // The end only moves forward, so an earlier time inside the bucket leaves it as is, and
        // the start never changes here.
        if (when > bucketEnd[ix])
        {
            bucketEnd[ix] = when;
        }
    }

    private void
    setBucket(
        final long when,
        final long size,
        final int ix)
    {
        bucketStart[ix] = when;
        bucketEnd[ix] = when;
        dataSize[ix] = size;
    }

    private boolean
    shouldStartBucket(
        final int ix,
        final long when,
        final long size)
    {
        // Once past this test the gap is at least 10 ms, so the division further down never
        // divides by zero.
        if (when < bucketEnd[ix] + 10)
        {
            // no point starting a new bucket if the current one was extended recently
            return false;
        }
        if (when > bucketEnd[ix] + 1000)
        {
            // gap of 1+ seconds, start a new bucket
            return true;
        }
        // fudge grows with capacity: arrays of 64 slots give 1 + 2 = 3, so a bucket may span up to
        // 15000 ms from its start before a new one is forced.
        int fudge = 1 + (dataSize.length / 32);
        if (when > bucketStart[ix] + (fudge  * 5000))
        {
            return true;
        }
        
        // if there's a big chunk of data near the start, then add this one,
        // otherwise start a new one
        final double gap = when - bucketEnd[ix];
        // Bigger sizes and smaller gaps favour joining: size 1000 with 50000 already in the
        // bucket, fudge 1 and a 20 ms gap give 5e7 / 400 = 125000, above 20000, so it joins; at a
        // 50 ms gap the result is exactly 20000, so a new bucket starts.
        final double chunkiness = (double) size * dataSize[ix] * fudge / (gap * gap);
        return (chunkiness > 20000) ? false : true;
    }
    
    private boolean 
    isBeforeBucketStart(int ix, long when)
    {
        if (when < bucketStart[ix])
        {
            return true;
        }
        return false;
    }

    @Override
    public void
    writeExternal(ObjectOutput out) throws IOException
    {
        // Format version byte; readExternal rejects any other value.
        out.writeByte(1);
        // Locking on the flow keeps the synchronized insertion path from shifting slots while they
        // are written.
        synchronized (this)
        {
            int sz = pos + 1;
            out.writeInt(sz);
            for (int i = 0; i < sz; i++)
            {
                out.writeLong(bucketStart[i]);
                out.writeLong(bucketEnd[i]);
                out.writeLong(dataSize[i]);
            }
        }
    }

    @Override
    public void
    readExternal(ObjectInput in) throws IOException
    {
        byte ser = in.readByte();
        if (ser != 1)
        {
            throw new IllegalStateException("Unrecognised serialised format");
        }
        int sz = in.readInt();
        // Arrays are sized exactly to the count, so the next new bucket triggers a resize; a count
        // of 0 leaves pos at -1.
        this.bucketStart = new long[sz];
        this.bucketEnd = new long[sz];
        this.dataSize = new long[sz];
        for (int i = 0; i < sz; i++)
        {
            this.bucketStart[i] = in.readLong();
            this.bucketEnd[i] = in.readLong();
            this.dataSize[i] = in.readLong();
        }
        this.pos = sz - 1;
    }
    
}
