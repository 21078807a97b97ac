/*
 * A first-come first-served lock: acquire appends a node and blocks until that node reaches the
 * head, and release, given that same node, unlinks it and wakes the rest. Released nodes go to a
 * free list that later acquire calls reuse. All state is guarded by this object's monitor.
 */
package com.xk72.throttle.impl;

final class WaitQueue {

    /**
     * head is the current holder and tail the newest waiter; both are null when nobody holds or
     * waits.
     */
    private QueueNode head;

    private QueueNode tail;

    private QueueNode freeHead;

    private QueueNode freeTail;

    public final synchronized QueueNode acquire() throws InterruptedException {
        QueueNode node;
        if (freeHead != null) {
            node = freeHead;
            freeHead = node.next;
            // Taking the last free node empties the free list, so freeTail becomes null too.
            if (freeTail == node) {
                freeTail = node.next;
            }
            node.next = null;
        } else {
            node = new QueueNode();
        }
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
        try {
            // Every release calls notifyAll, so each waiter wakes and rechecks whether its node is
            // now the head.
            while (node != head) {
                wait();
            }
            return node;
        } catch (InterruptedException e) {
            // unlink the interrupted waiter from the queue before rethrowing
            if (head != node) {
                QueueNode prev = head;
                while (prev != null && prev.next != node) {
                    prev = prev.next;
                }
                if (prev == null) {
                    throw e;
                }
                prev.next = node.next;
                if (tail == node) {
                    tail = prev;
                }
            } else {
                head = node.next;
                if (tail == node) {
                    tail = node.next;
                }
                notifyAll();
            }
            throw e;
        }
    }

    public final synchronized void release(Object token) {
        // Only the current holder may release; any other token throws IllegalStateException.
        if (token != head) {
            throw new IllegalStateException();
        }
        QueueNode node = head;
        head = node.next;
        if (tail == node) {
            tail = node.next;
        }
        node.next = null;
        if (freeTail == null) {
            freeHead = node;
        } else {
            freeTail.next = node;
        }
        freeTail = node;
        notifyAll();
    }
}
