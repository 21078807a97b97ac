/*
 * Link in WaitQueue's wait line and in its free list of reusable nodes.
 */
package com.xk72.throttle.impl;

final class QueueNode {

    public QueueNode next;
}
