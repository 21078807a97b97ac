/*
 * Packages one event, its invoker and its listener list as a Runnable so that
 * EventDispatcher.dispatch can run later, for example on another thread.
 */
package com.xk72.io;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventDispatchTask<L extends EventListener, E extends EventObject> implements Runnable {
    private final E event;
    private final ListenerInvoker <L, E> invoker;
    private final List<? extends L> listeners;
            
    EventDispatchTask(E event, ListenerInvoker<L, E> invoker, List<? extends L> listeners) {
        this.event = event;
        this.invoker = invoker;
        this.listeners = listeners;
    }

    @Override
    public final void run() {
        EventDispatcher.dispatch(event, invoker, listeners);
    }
    
    @Override
    public final String toString() {
        // Describes the task by its event's source, which helps when the task shows up in logs or
        // in an executor's queue.
        return "event from " + this.event.getSource();
    }
}
