/*
 * Immutable snapshot of one flow bucket's start, end and total size, ordered by start time alone.
 */
package com.xk72.charles.model;

public final class
FlowBucket implements Comparable 
{
    private long start;
    private long end;
    private long size;
    
    public FlowBucket(final long start, final long end, final long size)
    {
        this.start = start;
        this.end = end;
        this.size = size;
    }

    @Override
    public final int 
    compareTo(Object o)
    {
        // The cast throws ClassCastException for any other type of object.
        FlowBucket fb = (FlowBucket) o;
        return Long.compare(start, fb.start);
    }
}
