package com.xk72.charles.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Flow instance keeps track of how many bytes flowed over time. Each non-zero
 * amount of data is passed to the {@link #recordObservation} method.
 *
 * The data is stored in buckets. Initially two buckets are allocated;
 * this is increased as needed. If recording an observation will not significantly
 * distort the graph of data then an existing bucket is used; otherwise a new bucket
 * is created.
 *
 * Buckets are kept in order of their start time; older buckets go first. A long delay
 * between observations means new buckets are created rather than existing buckets
 * being 'stretched' to cover the time interval.
 */
@Deprecated
public class Flow implements Externalizable {

    // records start time of flow for each bucket
    public volatile long[] bucketStart = new long[2];
    
    // records end time of flow for each bucket
    public volatile long[] bucketEnd = new long[bucketStart.length];
    
    // records total amount of data for each bucket
    public volatile long[] dataSize = new long[bucketEnd.length];    

    // index of the last used bucket, -1 when empty
    public volatile int pos = -1;
    
    void populate(final com.solsavo.model.Flow flow) {
    	// Shares the other flow's arrays rather than copying them, so later writes through either
    	// object are seen by both.
    	bucketStart = flow.bucketStart;
    	bucketEnd = flow.bucketEnd;
    	dataSize = flow.dataSize;
    	pos = flow.pos;
    }
    
    public synchronized List<Bucket> getData() {
    	
    	List<Bucket> buckets = new ArrayList<Bucket>();
    	// Only indices 0..pos hold data. The arrays may have spare capacity beyond pos.
    	for (int l=0; l<=pos; l++) {
    		buckets.add(new Bucket(bucketStart[l], bucketEnd[l], dataSize[l]));
    	}
    	return buckets;
    }

    public void recordObservation(long timestamp, int size) {
        // Zero and negative sizes are ignored, so a flow with no data keeps pos at -1.
        if (size <= 0)
            return;

        // first observation?
        if (pos < 0) {
            // The slot is filled before pos is advanced, so anything bounded by pos never sees an
            // unwritten bucket.
            setBucket(timestamp, size, 0);
            pos = 0;
            return;
        }

        if (needsNewBucket(pos, timestamp, size)) {
            // pos + 1 may equal the capacity, so make room before writing there.
            grow();
            int temp = pos + 1;
            setBucket(timestamp, size, temp);
            pos = temp;
        } else if (isBeforeStart(pos, timestamp)) {
            // keep the buckets ordered by start time
            int i = pos;
            // Ends with i at the insertion index. With starts [100, 200, 300], pos 2 and timestamp
            // 150, i stops at 1.
            while ((i > 0) && (isBeforeStart(i-1, timestamp))) {
                i--;
            }
            // If the preceding bucket can absorb the observation, merge it there instead of
            // inserting.
            if ((i > 0) && (!needsNewBucket(i-1, timestamp, size))) {
                accumulate(timestamp, size, i-1);
            } else {
            	// need to lock underlying data
            	synchronized (this) {
            		grow();
            		if ((pos + 1 - i) > 0) {
            			// Shift buckets i..pos one place right to open slot i, keeping start
            			// order.
            			System.arraycopy(bucketStart, i, bucketStart, i+1, pos+1-i);
            			System.arraycopy(bucketEnd, i, bucketEnd, i+1, pos+1-i);
            			System.arraycopy(dataSize, i, dataSize, i+1, pos+1-i);
            		}
            		pos = pos + 1;
            		setBucket(timestamp, size, i);
            	}
            }
        } else {
            accumulate(timestamp, size, pos);
        }
    }

    /**
     * Increase capacity of arrays if necessary
     */
    private void grow() {
        // Doubles only when full: capacity goes 2, 4, 8, and so on.
        if ((pos + 1) != dataSize.length)
            return;

        bucketStart = Arrays.copyOf(bucketStart, bucketStart.length << 1);
        bucketEnd = Arrays.copyOf(bucketEnd, bucketEnd.length << 1);
        dataSize = Arrays.copyOf(dataSize, dataSize.length << 1);
    }
    
    /**
     * Accumulate an observation in an existing bucket.
     */
    private void accumulate(long timestamp, int size, int i) {
        // Callers only pass a timestamp at or after this bucket's start, so only the end can move.
        dataSize[i] += size;
        if (timestamp > bucketEnd[i])
            bucketEnd[i] = timestamp;
    }
    
    /**
     * Set a new bucket
     */
    private void setBucket(long timestamp, long size, int i) {
        bucketStart[i] = timestamp;
        bucketEnd[i] = timestamp;
        dataSize[i] = size;
    }
    
    /**
     * Should observed data trigger a new bucket or be aggregated in an existing bucket?
     */
    private boolean needsNewBucket(int curr, long timestamp, long size) {
    	// never allocate a new bucket if the new data lies sufficiently close to or within the last bucket
        if (timestamp < bucketEnd[curr]+10)	
        	return false;
        
        // no matter how big curr, always allocate a new bucket if the time interval has been long enough
        if (timestamp > bucketEnd[curr]+1000)
            return true;
        
        // always allocate a new bucket if we're now covering a long enough *total* time
        // increase size limit of buckets as total bucket count increases
        final int maxWidth = 1 + (dataSize.length / 32);
        // With capacity 2 to 31, maxWidth is 1, so a bucket spans at most 5000 past its start. At
        // capacity 64 it is 3, giving 15000.
        if (timestamp > bucketStart[curr] + (maxWidth * (5 * 1000)))
        	return true;
        
        // weight the factors involved in deciding to allocate a new bucket or not
        // calculate weight of new observation
        double weight = (((double)size * (double)dataSize[curr]) * (double)maxWidth) / Math.pow((double)(timestamp - bucketEnd[curr]), 2);

        // is the weighting to be expected over this time interval enough to create a new bucket?
        final int weightThreshold = 20000;
        // The gap is at least 10 here, so the division is never by zero. Example: size 100, bucket
        // 1000, maxWidth 1, gap 10 gives 1000, which is not above 20000, so a new bucket is made.
        return (weight > weightThreshold) ? false : true;
    }

    private boolean isBeforeStart(int curr, long timestamp) {
        // does the new observation lie before the start of the given bucket?
        if (timestamp < bucketStart[curr])
            return true;
        else
            return false;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // Must match the version check in readExternal.
        out.writeByte(1);    // serialization format version
        
        synchronized(this) {
        	// the visible/valid length of the data arrays
        	final int len = pos + 1;
        	
        	// write length and data
        	out.writeInt(len);
        	// Writes nothing after the count when the flow is empty (len 0).
        	for (int l=0; l<len; l++) {
        		out.writeLong(bucketStart[l]);
        		out.writeLong(bucketEnd[l]);
        		out.writeLong(dataSize[l]);
        	}
        }
    }

    public void readExternal(ObjectInput in) throws IOException {
        int version = in.readByte();
        // A version mismatch throws IllegalStateException, not an IOException.
        if (version != 1)
            throw new IllegalStateException("Unrecognised serialised format");

        int len = in.readInt();
        if (len < 0)
            throw new InvalidObjectException("Invalid bucket count: " + len);

        // arrays grow as data is actually read, up to the declared length
        int capacity = Math.max(1, Math.min(len, 1024));
        long[] start = new long[capacity];
        long[] end = new long[capacity];
        long[] size = new long[capacity];

        for (int i = 0; i < len; i++) {
            if (i == start.length) {
                // Doubles the capacity but never past the declared count, so a large count does
                // not allocate memory until the data is actually present.
                int newCapacity = (int) Math.min((long) len, (long) start.length << 1);
                start = Arrays.copyOf(start, newCapacity);
                end = Arrays.copyOf(end, newCapacity);
                size = Arrays.copyOf(size, newCapacity);
            }
            start[i] = in.readLong();
            end[i] = in.readLong();
            size[i] = in.readLong();
        }

        bucketStart = start;
        bucketEnd = end;
        dataSize = size;
        
        // A count of 0 gives pos -1, the empty marker.
        pos = len - 1;
    }
}
