/*
 * Base for property change listeners that act on a weakly held target object, passing the live
 * target and the event to onTargetChange. After the target is collected, the next event removes
 * this listener from its source instead.
 */
package com.xk72.util2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public abstract class WeakTargetListener<T> implements PropertyChangeListener {

   private final com.xk72.io.PropertyChangeSource source;
   private final WeakReference<T> targetRef;

   public WeakTargetListener(com.xk72.io.PropertyChangeSource source, T target) {
      this.source = source;
      this.targetRef = new WeakReference<T>(target);
   }

   public abstract void onTargetChange(T target, PropertyChangeEvent e);

   @Override
   public void propertyChange(PropertyChangeEvent e) {
      T target = targetRef.get();
      if (target!=null) {
         onTargetChange(target, e);
      }
      else source.removePropertyChangeListener(this);
   }
}
