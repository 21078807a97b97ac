/*
 * Calls the matching handler method of one listener with one event.
 */
package com.xk72.io;

import java.util.EventListener;
import java.util.EventObject;

@FunctionalInterface
public interface ListenerInvoker<L extends EventListener, E extends EventObject> {
    void invoke(final L listener, final E event);
}
