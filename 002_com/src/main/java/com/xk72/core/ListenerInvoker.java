/*
 * Calls one listener with one event, keeping dispatch code generic.
 */
package com.xk72.core;

import java.util.EventListener;
import java.util.EventObject;

@FunctionalInterface
public interface ListenerInvoker<L extends EventListener, E extends EventObject> {
	void invoke(L listener, E event);
}
