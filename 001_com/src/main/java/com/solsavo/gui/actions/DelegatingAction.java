/*
 * Stands in for a swappable target action. Enabled state and actionPerformed go to the delegate;
 * with no delegate the action is disabled and does nothing. Values are read from the delegate
 * first and fall back to a local map when the delegate has none, while putValue only ever writes
 * that local map. The delegate's property changes are re-fired to this action's own listeners, and
 * setDelegate fires the changes in enabled, name, description and selected key.
 */
package com.solsavo.gui.actions;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * An Action that delegates to another Action, which can be switched at runtime.
 * Values not provided by the delegate fall back to locally stored ones.
 */
public final class DelegatingAction implements PropertyChangeListener, Action {
    /**
     * Current target, or null when there is none; after construction only setDelegate changes it.
     */
    private Action delegate;
    /**
     * Created lazily on the first addPropertyChangeListener; until then fireChange does nothing.
     */
    private EventListenerList listeners = null;
    /**
     * Local values, used when there is no delegate or the delegate returns null for a key.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * Constructs a DelegatingAction with the specified name.
     *
     * @param name The name of the Action
     */
    public DelegatingAction(Strings_ name) {
        this(BundleUtils.getString(name), null);
    }

    /**
     * Constructs a DelegatingAction with the specified name and short description.
     *
     * @param name           The name of the Action
     * @param shortDescription The short description of the Action
     */
    public DelegatingAction(Strings_ name, Strings_ shortDescription) {
        this(BundleUtils.getString(name), BundleUtils.getString(shortDescription));
    }

    private DelegatingAction(final String name, final String shortDescription) {
        // putValue never fires events, so these defaults only fill the local map; from the
        // one-argument constructor the description is stored as a null entry.
        putValue(Action.NAME, name);
        this.delegate = null;
        putValue(Action.SMALL_ICON, null);
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    @Override
    public boolean isEnabled() {
        // With no delegate the action always reports disabled.
        return this.delegate != null ? this.delegate.isEnabled() : false;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.delegate != null) {
            this.delegate.actionPerformed(actionEvent);
        }
    }

    @Override
    public void putValue(final String key, final Object value) {
        // Writes only the local map and fires nothing, so a value set here is hidden whenever the
        // delegate has its own non-null value for the key.
        properties.put(key, value);
    }

    @Override
    public Object getValue(final String key) {
        return lookupValue(key, this.delegate);
    }

    private Object lookupValue(final String key, final Action action) {
        final Object result;
        // Example: with a delegate whose NAME is "Copy", "Copy" is returned; if the delegate's
        // NAME is null, or there is no delegate, the locally stored name is returned.
        if (action == null || !((result=action.getValue(key)) != null)) {
            return properties.get(key);
        }
        return result;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        // With no delegate the call is dropped and isEnabled stays false.
        if (this.delegate != null) {
            this.delegate.setEnabled(enabled);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        // Re-fired with this action as the source, so listeners see events from the object they
        // registered on.
        fireChange(new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), e.getNewValue()));
    }

    public final void setDelegate(final Action delegate) {
        final Action oldDelegate = this.delegate;
        if (oldDelegate != null) {
            // Detached first so events from the old delegate stop reaching this action's
            // listeners.
            oldDelegate.removePropertyChangeListener(this);
        }
        this.delegate = delegate;
        if (delegate != null) {
            delegate.addPropertyChangeListener(this);
        } else if (oldDelegate == null) {
            // Going from null to null changes nothing, so no event fires.
            return;
        }
        // Fires "enabled" whenever either side is null, and otherwise only when the two flags
        // differ. Example: old null and new disabled still fires FALSE to FALSE.
        if (delegate == null || oldDelegate == null || delegate.isEnabled() != oldDelegate.isEnabled()) {
            fireChange(new PropertyChangeEvent(this, "enabled", oldDelegate != null ? Boolean.valueOf(oldDelegate.isEnabled()) : Boolean.FALSE, (delegate != null) ? Boolean.valueOf(delegate.isEnabled()) : Boolean.FALSE));
        }
        // These three are fired on every real switch, even when the values are equal. Each
        // compares the view through the old delegate with the view through the new one.
        fireChangedProperty(Action.NAME, oldDelegate);
        fireChangedProperty(Action.SHORT_DESCRIPTION, oldDelegate);
        fireChangedProperty(Action.SELECTED_KEY, oldDelegate);
    }

    private void fireChangedProperty(final String key, final Action action) {
        // The old value is what getValue would have returned with the given action as delegate,
        // using the same local fallback; the new value comes from the current delegate.
        fireChange(new PropertyChangeEvent(this, key, lookupValue(key, action), getValue(key)));
    }

    @Override
    public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        // synchronized so two concurrent first registrations cannot each create a list.
        if (this.listeners == null) {
            this.listeners = new EventListenerList();
        }
        this.listeners.add(PropertyChangeListener.class, listener);
    }

    @Override
    public final synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.listeners.remove(PropertyChangeListener.class, listener);
    }

    private void fireChange(final PropertyChangeEvent event) {
        if (this.listeners == null) {
            return;
        }
        final Object[] listenerList;
        final int length = (listenerList = this.listeners.getListenerList()).length;
        // EventListenerList keeps class and listener pairs in one array, so the loop steps by two
        // from the last pair and notifies listeners in reverse order of registration.
        for (int i = length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == PropertyChangeListener.class) {
                ((PropertyChangeListener)listenerList[i + 1]).propertyChange(event);
            }
        }
    }
}
