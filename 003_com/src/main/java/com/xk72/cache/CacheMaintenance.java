package com.xk72.cache;

/**
 * Starts a low-priority thread that purges expired entries from a cache, at most once per interval.
 */
public final class CacheMaintenance<K, V> {

    private long nextRunMillis;
    MaintenanceThread thread;
    private TimedCache<K, V> cache;

    public CacheMaintenance(TimedCache<K, V> cache) {
        this.cache = cache;
        scheduleNext();
    }

    private void scheduleNext() {
        // The interval is twice the default TTL, with a floor of 60 seconds. A TTL of -1 gives
        // 60000 ms, and a TTL of 45000 ms gives 90000 ms.
        nextRunMillis = System.currentTimeMillis() + Math.max(cache.getDefaultTtl()<<1, 60000L);
    }

    final void purgeExpired() {
        // cache.get calls runIfDue, but it was just rescheduled, so no second thread starts.
        for (K key : cache.keys()) {
            if (cache.get(key) == null) {
                // get returns null for expired entries
                cache.remove(key);
            }
        }
    }

    /**
     * At most one maintenance thread exists at a time. MaintenanceThread clears this field when it
     * finishes.
     */
    private synchronized void startThread() {
        if (null == thread) {
            thread = new MaintenanceThread(this, getClass().getName() + " maintenance");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public final void runIfDue() {
        long currentTime = System.currentTimeMillis();
        // Cheap check first; the lock is taken only after the deadline has passed.
        if (currentTime > nextRunMillis) {
            synchronized (this) {
                // re-check under the lock so only one thread reschedules and starts maintenance
                if (currentTime > nextRunMillis) {
                    scheduleNext();
                    startThread();
                }
            }
        }
    }
}
