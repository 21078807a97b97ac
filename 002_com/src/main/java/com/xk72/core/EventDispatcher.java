/*
 * Strategy for delivering one event to a list of listeners through the given invoker.
 */
package com.xk72.core;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

public interface EventDispatcher {
	public <L extends EventListener, E extends EventObject> void fire(E event, ListenerInvoker<L, E> invoker, List<? extends L> listeners);
}
