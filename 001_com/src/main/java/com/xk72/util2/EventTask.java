/*
 * Holds one event, its notifier and its listener list as a Runnable; run passes all three to
 * EventDispatch.broadcast.
 */
package com.xk72.util2;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventTask implements Runnable {

   private final EventObject event;
   private final ListenerNotifier notifier;
   private final List<? extends EventListener> listeners;

   EventTask(EventObject event, ListenerNotifier notifier, List<? extends EventListener> listeners) {
      this.event = event;
      this.notifier = notifier;
      this.listeners = listeners;
   }

   @Override
   public final void run() {
      EventDispatch.broadcast(event, notifier, listeners);
   }

   @Override
   public final String toString() {
      // Names the task by its event's source through string concatenation, so a null source gives
      // "event from null".
      return "event from " + event.getSource();
   }
}
