/*
 * Property change listener that forwards events to a listener held only weakly, so registering it
 * with a source does not keep the real listener reachable. Once the real listener has been
 * collected, the next event unregisters this proxy from its source.
 */
package com.xk72.util2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public final class WeakListenerProxy implements PropertyChangeListener {

   private final com.xk72.io.PropertyChangeSource source;
   private final WeakReference<PropertyChangeListener> listenerRef;

   public WeakListenerProxy(com.xk72.io.PropertyChangeSource source, PropertyChangeListener target) {
      this.source = source;
      this.listenerRef = new WeakReference<PropertyChangeListener>(target);
   }

   @Override
   public final void propertyChange(PropertyChangeEvent e) {
      PropertyChangeListener target = listenerRef.get();
      if (target!=null) {
         target.propertyChange(e);
      }
      else source.removePropertyChangeListener(this);
   }
}
