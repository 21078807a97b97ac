/*
 * Swing Action that forwards enabling and invocation to a delegate which can be swapped at
 * runtime. It reads each value from the delegate first and falls back to its own map. While a
 * delegate is set, this action listens to it and re-fires its property changes with itself as the
 * source. setDelegate also fires synthetic "enabled", "Name", "ShortDescription" and
 * "SwingSelectedKey" events, so that bound components refresh.
 */
package com.solsavo.gui.actions;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * Action that forwards to a replaceable delegate; values the delegate lacks come from this action's own map.
 */
public final class DelegatingAction implements PropertyChangeListener, Action {
   /**
    * Null means the action reports disabled and ignores invocations.
    */
   private Action delegate;
   /**
    * Created on the first addPropertyChangeListener call; until then fireChange does nothing.
    */
   private EventListenerList listeners = null;
   private final Map<String, Object> values = new HashMap<>();

   public DelegatingAction(Strings_ labelKey) {
      this(BundleUtils.getString(labelKey), null);
   }

   public DelegatingAction(Strings_ labelKey, Strings_ shortDescriptionKey) {
      this(BundleUtils.getString(labelKey), BundleUtils.getString(shortDescriptionKey));
   }

   /**
    * These putValue calls only fill the fallback map, and they fire no events.
    */
   private DelegatingAction(String label, String shortDescription) {
      this.putValue("Name", label);
      this.delegate = null;
      this.putValue("SmallIcon", null);
      this.putValue("ShortDescription", shortDescription);
   }

   @Override
   public final boolean isEnabled() {
      return this.delegate != null ? this.delegate.isEnabled() : false;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      if (this.delegate != null) {
         this.delegate.actionPerformed(e);
      }
   }

   @Override
   public final void putValue(String key, Object obj) {
      this.values.put(key, obj);
   }

   @Override
   public final Object getValue(String property) {
      return this.lookupValue(property, this.delegate);
   }

   /**
    * A non-null delegate value wins. For example, if the delegate has no "Name", the label given
    * to the constructor is returned. A null result from the delegate also falls through to the
    * map.
    */
   private Object lookupValue(String property, Action delegate) {
      Object r = null;
      if (delegate != null) {
         r = delegate.getValue(property);
         if (r != null) {
            return r;
         }
      }

      return this.values.get(property);
   }

   @Override
   public final void setEnabled(boolean enabled) {
      // With no delegate, the request is dropped, so isEnabled stays false.
      if (this.delegate != null) {
         this.delegate.setEnabled(enabled);
      }
   }

   public final void setDelegate(Action newDelegate) {
      Action oldDelegate;
      // This action stops listening to the outgoing delegate so that its later changes are no
      // longer re-fired.
      if ((oldDelegate = this.delegate) != null) {
         oldDelegate.removePropertyChangeListener(this);
      }

      this.delegate = newDelegate;
      if (newDelegate != null) {
         newDelegate.addPropertyChangeListener(this);
      } else if (oldDelegate == null) {
         return;
      }

      // "enabled" fires unless both delegates exist and agree. A missing delegate counts as false.
      // For example, going from null to an enabled delegate fires false to true.
      if (newDelegate != null && oldDelegate != null && newDelegate.isEnabled() == oldDelegate.isEnabled()) {
      } else {
         this.fireChange(
               new PropertyChangeEvent(
                     this,
                     "enabled",
                     oldDelegate != null && oldDelegate.isEnabled(),
                     newDelegate != null && newDelegate.isEnabled()
               )
         );
      }

      // Each old value is looked up against the old delegate, and each new value against the
      // current one.
      this.firePropertyChange("Name", oldDelegate);
      this.firePropertyChange("ShortDescription", oldDelegate);
      this.firePropertyChange("SwingSelectedKey", oldDelegate);
   }

   private void firePropertyChange(String property, Action oldDelegate) {
      this.fireChange(new PropertyChangeEvent(this, property, this.lookupValue(property, oldDelegate), this.getValue(property)));
   }

   @Override
   public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
      if (this.listeners == null) {
         this.listeners = new EventListenerList();
      }

      this.listeners.add(PropertyChangeListener.class, listener);
   }

   @Override
   public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
      this.listeners.remove(PropertyChangeListener.class, listener);
   }

   private void fireChange(PropertyChangeEvent e) {
      if (this.listeners == null) {
         return;
      }

      Object[] listenerArray;
      // EventListenerList stores class and listener pairs in one flat array, so the loop steps by
      // two from the end and notifies the most recently added listeners first.
      for (int i = (listenerArray = this.listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
         if (listenerArray[i] == PropertyChangeListener.class) {
            ((PropertyChangeListener) listenerArray[i + 1]).propertyChange(e);
         }
      }
   }

   @Override
   public final void propertyChange(PropertyChangeEvent evt) {
      // The event is rebuilt with this action as the source, so listeners never see the delegate.
      this.fireChange(new PropertyChangeEvent(this, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()));
   }
}
