package com.xk72.proxy.http2;

final class StreamIdTracker {
    /**
     * Freed slots hold 0, so stream ids are expected to be positive. Capacity doubles when full,
     * for example from 64 to 128.
     */
    private int[] ids = new int[64];
    // Number of ids we are referencing. First count indices are valid.
    private int count = 0;

    public final synchronized void add(final int streamId) {
        // Find an index to insert the id at. There may be zeroes in the array.
        for (int index = 0; index < this.count; ++index) {
            // The first free or matching slot is reused. An id stored beyond a free slot can
            // therefore appear twice, and remove clears every copy.
            if (this.ids[index] == 0 || this.ids[index] == streamId) {
                this.ids[index] = streamId;
                return;
            }
        }

        // Expand capacity if required
        if (this.count == this.ids.length) {
            final int[] newArray = new int[this.ids.length << 1];
            System.arraycopy(this.ids, 0, newArray, 0, this.ids.length);
            this.ids = newArray;
        }

        this.ids[this.count++] = streamId;
    }

    // Waits until no tracked id lower than the given one remains
    public final synchronized void awaitBelow(final int streamId) throws InterruptedException {
        while (true) {
            boolean lowerPending = false;
            for (int index = 0; index < this.count; ++index) {
                final int id;
                if ((id = this.ids[index]) > 0 && id < streamId) {
                    lowerPending = true;
                    break;
                }
            }
            if (!lowerPending) {
                return;
            }
            // Woken by notifyAll in remove, then the scan is repeated.
            this.wait();
        }
    }

    public final synchronized void remove(final int streamId) {
        for (int index = 0; index < this.count; ++index) {
            if (this.ids[index] == streamId) {
                this.ids[index] = 0;
                this.notifyAll();
            }
        }

        // Trims trailing free slots so count covers only the live prefix.
        while (this.count > 0 && this.ids[this.count - 1] == 0) {
            --this.count;
        }
    }
}
