/*
 * Wraps a replaceable Action so callers can hold one fixed Action while the behaviour behind it
 * changes. Enabled state and execution go entirely to the current delegate, while values come from
 * the delegate first and from this object's own map second. Each property change of the delegate,
 * and each swap made through setDelegate, is passed on to this object's listeners with this object
 * as the event source.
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
 * Action that forwards to a replaceable delegate, falling back to its own
 * stored values when the delegate has none.
 */
public final class ActionDelegate implements PropertyChangeListener, Action {

    /**
     * Null until setDelegate is called, and null again after setDelegate(null); every method
     * treats null as "no behaviour".
     */
    private Action delegate;

    /**
     * Created on the first addPropertyChangeListener, so notifyListeners must accept null.
     */
    private EventListenerList listeners = null;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public ActionDelegate(Strings_ name, Strings_ shortDescription) {
        this(BundleUtils.getString(name), BundleUtils.getString(shortDescription));
    }

    public ActionDelegate(Strings_ name) {
        this(BundleUtils.getString(name), null);
    }

    /**
     * SMALL_ICON is stored as an explicit null so the key exists in the map; getValue still
     * returns null for it unless the delegate has an icon.
     */
    private ActionDelegate(String name, String shortDescription) {
        putValue(Action.NAME, name);
        putValue(Action.SMALL_ICON, null);
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
        delegate = null;
    }

    /**
     * Enabled state is never stored locally, so with no delegate the action always reports
     * disabled.
     */
    public final boolean isEnabled() {
        return (delegate != null) ? delegate.isEnabled() : false;
    }

    public final void actionPerformed(ActionEvent e) {
        if (delegate != null) {
            delegate.actionPerformed(e);
        }
    }

    /**
     * Stores locally without firing any event, and a non-null delegate value for the same key
     * hides the stored one.
     */
    public final void putValue(String key, Object value) {
        properties.put(key, value);
    }

    public final Object getValue(String key) {
        return lookupValue(key, delegate);
    }

    /**
     * Example: if the delegate's NAME is null, the localized name stored by the constructor is
     * returned instead.
     */
    private Object lookupValue(String key, Action delegate) {
        if (delegate != null) {
            Object value = delegate.getValue(key);
            if (value != null) {
                return value;
            }
        }
        return properties.get(key);
    }

    /**
     * Ignored when there is no delegate, so the state is not remembered for a delegate set later.
     */
    public final void setEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setEnabled(enabled);
        }
    }

    /**
     * The listener moves from the old delegate to the new one, so only the current delegate's
     * changes are forwarded.
     */
    public final void setDelegate(Action delegate) {
        Action old = this.delegate;
        if (old != null) {
            old.removePropertyChangeListener(this);
        }
        this.delegate = delegate;
        if (delegate != null) {
            delegate.addPropertyChangeListener(this);
        } else if (old == null) {
            return;
        }
        // An enabled event is sent whenever one side is null; with two delegates it is sent only
        // if their states differ, for example none when both are enabled.
        if (delegate == null || old == null || delegate.isEnabled() != old.isEnabled()) {
            notifyListeners(new PropertyChangeEvent(this, "enabled",
                    (old != null) ? old.isEnabled() : false,
                    (delegate != null) ? delegate.isEnabled() : false));
        }
        // These three keys are always sent, even when the old and new values are equal, because
        // notifyListeners does not compare them.
        fireKeyChanged(Action.NAME, old);
        fireKeyChanged(Action.SHORT_DESCRIPTION, old);
        fireKeyChanged(Action.SELECTED_KEY, old);
    }

    /**
     * The old value is looked up as if the old delegate were still installed, with the same
     * fallback to stored values.
     */
    private void fireKeyChanged(String key, Action old) {
        notifyListeners(new PropertyChangeEvent(this, key,
                lookupValue(key, old), getValue(key)));
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(PropertyChangeListener.class, l);
    }

    public final synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.remove(PropertyChangeListener.class, l);
    }

    private void notifyListeners(PropertyChangeEvent event) {
        if (listeners == null) {
            return;
        }
        Object[] list = listeners.getListenerList();
        // EventListenerList stores class and listener in pairs, so the loop steps by two from the
        // end and the listener added last is notified first.
        for (int i = (list.length - 2); i >= 0; i -= 2) {
            if (list[i] == PropertyChangeListener.class) {
                ((PropertyChangeListener) list[i + 1]).propertyChange(event);
            }
        }
    }

    /**
     * The event is copied with this object as its source, so listeners see the wrapper and not the
     * delegate.
     */
    public final void propertyChange(PropertyChangeEvent event) {
        notifyListeners(new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue()));
    }

}
