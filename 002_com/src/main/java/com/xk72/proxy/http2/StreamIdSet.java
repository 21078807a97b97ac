/*
 * Tracks active stream ids in a growable int array, where 0 marks a free slot, and lets a thread
 * wait until no tracked id below a threshold remains.
 */
package com.xk72.proxy.http2;

final class StreamIdSet {
    private int[] ids = new int[64];
    private int count = 0;

    public final synchronized void add(int streamId) {
        for (int i = 0; i < this.count; i++) {
            // Takes the first slot that is free or already holds this id, whichever comes first.
            if (this.ids[i] == 0 || this.ids[i] == streamId) {
                this.ids[i] = streamId;
                return;
            }
        }

        if (this.count == this.ids.length) {
            // Capacity doubles when the array is full: 64, then 128, then 256.
            int[] tmp = new int[this.ids.length << 1];
            System.arraycopy(this.ids, 0, tmp, 0, this.ids.length);
            this.ids = tmp;
        }
        this.ids[this.count] = streamId;
        this.count++;
    }

    public final synchronized void awaitBelow(int threshold) throws InterruptedException {
        while (true) {
            boolean waiting = false;
            for (int i = 0; i < this.count; i++) {
                // Example: with ids {3, 7} and threshold 5, id 3 keeps the caller waiting. After
                // release(3), the next pass returns.
                if (this.ids[i] > 0 && this.ids[i] < threshold) {
                    waiting = true;
                    break;
                }
            }

            if (!waiting) {
                return;
            }
            this.wait();
        }
    }

    public final synchronized void release(int streamId) {
        for (int i = 0; i < this.count; i++) {
            if (this.ids[i] == streamId) {
                this.ids[i] = 0;
                this.notifyAll();
            }
        }
        // Trailing free slots are trimmed so that later scans stop earlier.
        while (this.count > 0 && this.ids[this.count - 1] == 0) {
            this.count--;
        }
    }
}
