/*
 * Contract for delivering one event to a list of listeners through a notifier callback.
 */
package com.xk72.util2;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

public interface EventBroadcaster {

   public void broadcast(EventObject event, ListenerNotifier notifier, List<? extends EventListener> listeners);
}
