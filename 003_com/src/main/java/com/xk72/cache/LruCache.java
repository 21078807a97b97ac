package com.xk72.cache;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A plain vanilla LRU cache.
 * When touching the LRU, however, we only put the same key in there once: we don't add a duplicate empty slot
 * each time.
 * @param <K> type of keys
 * @param <V> type of values
 */
public final class LruCache<K,V> implements Cache<K,V> {

    /**
     * Guards order. map is concurrent, so lookups in get read it without the lock.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final Map<K, V> map;

    private final Deque<K> order;

    private final int capacity;

    public LruCache() {
        this.map = new ConcurrentHashMap<>();
        this.order = new LinkedList<>();
        this.capacity = 1_000;
    }

    @Override
    public final void put(final K key, final V value) {
        lock.lock();
        try {
            // ConcurrentHashMap rejects null keys and values with a NullPointerException.
            // Re-putting a key removes its old position, so each key appears in order only once.
            final V v = map.put(key, value);
            if (v != null) {
                order.removeFirstOccurrence(key);
            }
            order.addFirst(key);
            // Each put adds at most one key, so evicting one tail key (the least recently touched)
            // keeps the size at capacity.
            if (map.size() > capacity) {
                final K lastKey = order.removeLast();
                map.remove(lastKey);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final V get(Object key) {
        final Object ret;
        // The lookup happens outside the lock, and only the reordering is locked.
        // removeFirstOccurrence scans the list, up to 1000 keys.
        if ((ret = map.get(key)) != null) {
            final K k = (K) key;
            // because key is what we touched
            lock.lock();
            try {
                if (order.removeFirstOccurrence(k)) {
                    order.addFirst(k);
                }
            } finally {
                lock.unlock();
            }
        }
        return (V) ret;
    }

    @Override
    public final V remove(Object key) {
        lock.lock();
        try {
            order.removeFirstOccurrence((K) key);
        } finally {
            lock.unlock();
        }
        return map.remove(key);
    }

    @Override
    public final String toString() {
        return map.toString();
    }

    @Override
    public final Set<K> keys() {
        // A live view backed by the map.
        return map.keySet();
    }
}
