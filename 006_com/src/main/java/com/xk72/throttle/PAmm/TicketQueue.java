/*
 * FIFO gate for ThrottleBase: acquire() appends a ticket and blocks until that ticket is at the
 * head, and the holder must pass the same ticket to release(), which moves it onto a free list for
 * reuse. All state is guarded by this object's monitor, and notifyAll makes waiters recheck
 * whether they are now at the head.
 */
package com.xk72.throttle.PAmm;

final class TicketQueue {

    private QueueNode head;
    private QueueNode tail;
    private QueueNode freeHead;
    private QueueNode freeTail;

    public final synchronized QueueNode acquire() throws InterruptedException {
        QueueNode ticket;
        if (freeHead != null) {
            ticket = freeHead;
            freeHead = freeHead.next;
            if (freeTail == ticket) {
                freeTail = freeHead;
            }
            ticket.next = null;
        } else {
            ticket = new QueueNode();
        }
        if (tail == null) {
            head = ticket;
        } else {
            tail.next = ticket;
        }
        tail = ticket;
        try {
            // Waiting ends only at the head, so tickets are served in arrival order.
            while (ticket != head) {
                this.wait();
            }
            return ticket;
        }
        catch (InterruptedException e) {
            // An interrupted waiter unlinks its own ticket. In the middle of the queue it finds
            // the predecessor and repairs tail; at the head it advances head and wakes the next
            // waiter.
            if (head != ticket) {
                QueueNode node = head;
                do {
                    if (node == null) {
                        throw e;
                    }
                    if (node.next != ticket) {
                        node = node.next;
                        continue;
                    }
                    node.next = ticket.next;
                    if (tail != ticket) break;
                    tail = node;
                    break;
                } while (true);
            } else {
                head = ticket.next;
                this.notifyAll();
                if (tail == ticket) {
                    tail = ticket.next;
                }
            }
            throw e;
        }
    }

    public final synchronized void release(Object ticket) {
        // Only the head ticket may be released; any other ticket throws IllegalStateException.
        if (ticket != head) {
            throw new IllegalStateException();
        }
        head = head.next;
        if (tail == ticket) {
            tail = head;
        }
        ((QueueNode)ticket).next = null;
        if (freeTail == null) {
            freeHead = (QueueNode) ticket;
        } else {
            freeTail.next = (QueueNode) ticket;
        }
        freeTail = (QueueNode) ticket;
        this.notifyAll();
    }

}
