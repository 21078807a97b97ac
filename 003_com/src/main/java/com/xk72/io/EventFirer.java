/*
 * Delivers an event to a list of listeners, using the invoker to call each listener.
 */
package com.xk72.io;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

public interface EventFirer {
    public <L extends EventListener, E extends EventObject>
    void fire(final E event, final ListenerInvoker<L, E> invoker, final List<? extends L> listeners);
}
