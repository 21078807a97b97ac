/*
 * Callback that delivers a given event to a single listener.
 */
package com.xk72.util2;

import java.util.EventListener;
import java.util.EventObject;

public interface ListenerNotifier {

   void notify(EventListener l, EventObject e);
}
