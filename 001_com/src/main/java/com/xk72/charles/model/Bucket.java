/*
 * Holds a start, end and size triple that sorts by start alone.
 */
package com.xk72.charles.model;

public final class Bucket implements Comparable {
    private long start;
    private long end;
    private long size;

    public Bucket(long start, long end, long size) {
        this.start = start;
        this.end = end;
        this.size = size;
    }

    @Override
    public final int compareTo(Object obj) {
        // Buckets with equal starts compare as equal whatever their end or size; a non-Bucket
        // argument throws ClassCastException.
        return Long.compare(start, ((Bucket)(obj)).start);
    }
}
