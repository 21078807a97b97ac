/*
 * Singly linked ticket node, recycled through TicketQueue's free list.
 */
package com.xk72.throttle.PAmm;

final class QueueNode {

    public QueueNode next;

    QueueNode() {
    }

}
