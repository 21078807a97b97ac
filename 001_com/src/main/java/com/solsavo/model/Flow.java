/*
 * Records sizes observed over time into time buckets held in three parallel arrays, where entry i
 * describes bucket i and pos is the last used index (-1 means empty). recordObservation does one
 * of three things: extends the last bucket, appends a new one, or walks back for an out-of-order
 * time to extend or insert an earlier bucket. When the arrays fill up, their capacity doubles.
 * getData copies the used buckets into TimeBucket objects. writeExternal and readExternal store
 * the same buckets behind a format byte of 1.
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
   * Initial capacity is 2; all three arrays always share one length, which ensureCapacity and
   * readExternal preserve.
   */
  public volatile long[] bucketStart = new long[2];
  public volatile long[] bucketEnd = new long[bucketStart.length];
  public volatile long[] dataSize = new long[bucketEnd.length];
  public volatile int pos = -1;
  
  /**
   * Assigns the other flow's arrays directly, so both objects refer to the same array instances
   * afterwards.
   */
  void populate(final com.xk72.charles.model.Flow flow) {
    bucketStart = flow.bucketStart;
    bucketEnd = flow.bucketEnd;
    dataSize = flow.dataSize;
    pos = flow.pos;
  }
  
  public synchronized List<TimeBucket> getData() {
    final List<TimeBucket> data = new ArrayList<TimeBucket>();
    for (int i = 0; i <= pos; i++) {
      data.add(new TimeBucket(bucketStart[i], bucketEnd[i], dataSize[i]));
    }
    return data;
  }
  
  /**
   * Sizes of zero or less are ignored and leave the buckets untouched.
   */
  public void recordObservation(final long time, final int size) {
    if (size > 0) {
      if (pos < 0) {
        startBucket(time, size, 0);
        pos = 0;
      } else if (shouldStartNewBucket(pos, time, size)) {
        ensureCapacity();
        final int next = pos + 1;
        startBucket(time, size, next);
        pos = next;
      } else if (isBeforeBucket(pos, time)) {
        int p = pos;
        while (p > 0 && isBeforeBucket(p - 1, time)) {
          p--;
        }
        // If bucket p-1 cannot take the time (or p is 0), a new bucket is inserted at index p. The
        // buckets p..pos are shifted right by one to make room.
        if (p > 0 && !shouldStartNewBucket(p - 1, time, size)) {
          addToBucket(time, size, p - 1);
        } else {
          synchronized (this) {
            // need to insert a new bucket
            final int insp = p;
            ensureCapacity();
            // The ensureCapacity call above guarantees index pos+1 exists, so shifting len entries
            // one place right stays inside the arrays.
            final int len = pos + 1 - insp;
            if (len > 0) {
              System.arraycopy(bucketStart, insp, bucketStart, insp + 1, len);
              System.arraycopy(bucketEnd, insp, bucketEnd, insp + 1, len);
              System.arraycopy(dataSize, insp, dataSize, insp + 1, len);
            }
            pos++;
            startBucket(time, size, p);
          }          
        }
      } else {
        addToBucket(time, size, pos);
      }
    }
  }
  
  private void ensureCapacity() {
    // Growth happens only when the last slot is in use: with length 2 and pos 1, all three arrays
    // become length 4.
    if (pos + 1 == dataSize.length) {
      bucketStart = Arrays.copyOf(bucketStart, bucketStart.length << 1);
      bucketEnd = Arrays.copyOf(bucketEnd, bucketEnd.length << 1);
      dataSize = Arrays.copyOf(dataSize, dataSize.length << 1);
    }
  }
  
  private void addToBucket(final long time, final int size, final int p) {
    dataSize[p] += size;
    // The end only moves forward and the start never changes, so an early time joining a bucket
    // only adds to its size.
    if (time > bucketEnd[p]) {
      bucketEnd[p] = time;
    }
  }
  
  private void startBucket(final long time, final long size, final int p) {
    bucketStart[p] = time;
    bucketEnd[p] = time;
    dataSize[p] = size;
  }
  
  private boolean shouldStartNewBucket(final int p, final long time, final long size) {
    // Gaps under 10 past the bucket end always stay in the bucket, and gaps over 1000 always
    // split. Between those limits, the bucket's span and the data rate decide.
    if (time < bucketEnd[p] + 10) {
      // very close to the end of the bucket, do not start a new one
      return false;
    } else if (time > bucketEnd[p] + 1000) {
      // data has stopped arriving for a while
      return true;
    } else {
      // data may have stopped arriving for a short time
      final int numBuckets = 1 + dataSize.length / 32;
      // With numBuckets 1, a bucket spanning more than 5000 from its start is closed.
      if (time > bucketStart[p] + (5000 * numBuckets)) {
        // the bucket already spans too long
        return true;
      } else {
        // At least 10 here because smaller gaps returned earlier, so the division below never
        // divides by zero.
        final long bucketLength = time - bucketEnd[p];
        // Example: size 1000, bucket total 10000, numBuckets 1, gap 20 gives 10,000,000 / 400 =
        // 25000, above 20000, so the bucket continues. With size 100 the result is 2500 and a new
        // bucket starts.
        final double speed = (size * (double) dataSize[p] * numBuckets) / (double) (bucketLength * bucketLength);
        // a high rate relative to the gap keeps the current bucket
        return speed <= 20000;
      }      
    }
  }
  
  private boolean isBeforeBucket(final int p, final long time) {
    return time < bucketStart[p];
  }
  
  @Override
  public void writeExternal(final ObjectOutput out) throws IOException {
    // Layout is the format byte, the bucket count, then start, end and size as three longs per
    // bucket.
    out.writeByte(1);
    // Holds the monitor while reading pos and the arrays, as getData and the insert branch of
    // recordObservation do.
    synchronized (this) {
      final int len = pos + 1;
      out.writeInt(len);
      for (int i = 0; i < len; i++) {
        out.writeLong(bucketStart[i]);
        out.writeLong(bucketEnd[i]);
        out.writeLong(dataSize[i]);
      }
    }
  }
  
  @Override
  public void readExternal(final ObjectInput in) throws IOException {
    // Any other leading byte is rejected with IllegalStateException after that byte has been
    // consumed.
    if (in.readByte() == 1) {
      final int len = in.readInt();
      if (len < 0) {
        throw new IOException("Invalid bucket count: " + len);
      }
      // keep room for at least one bucket so later observations can be recorded
      final int capacity = len == 0 ? 1 : len;
      // grow the arrays as buckets are read so the allocation follows the data actually present
      final int initial = Math.min(capacity, 1024);
      long[] starts = new long[initial];
      long[] ends = new long[initial];
      long[] sizes = new long[initial];
      for (int i = 0; i < len; i++) {
        if (i == starts.length) {
          // Doubling is capped at the declared count: for len 3000, the arrays go 1024, 2048, then
          // 3000.
          final int grown = (int) Math.min((long) capacity, (long) starts.length << 1);
          starts = Arrays.copyOf(starts, grown);
          ends = Arrays.copyOf(ends, grown);
          sizes = Arrays.copyOf(sizes, grown);
        }
        starts[i] = in.readLong();
        ends[i] = in.readLong();
        sizes[i] = in.readLong();
      }
      bucketStart = starts;
      bucketEnd = ends;
      dataSize = sizes;
      // A count of 0 leaves pos at -1 with arrays of length 1, ready for a first observation.
      pos = len - 1;
    } else {
      throw new IllegalStateException("Unrecognised serialised format");
    }
  }
  
}
