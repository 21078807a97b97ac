/*
 * Implements Action as a proxy for a replaceable delegate: enabled state and actionPerformed go to
 * the delegate, and with none the action is disabled and does nothing. Values come from the
 * delegate first, then from the action's own map. It listens to the current delegate and re-fires
 * each change as its own, so bound components follow whichever delegate is installed.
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
 * <p>A switchable action can have its delegate switched at will.</p>
 */
public final class SwitchableAction implements PropertyChangeListener, Action {

	private Action delegate;
	private final Map<String, Object> values;
	/**
	 * Created when the first listener is added; until then firing does nothing.
	 */
	private EventListenerList listeners = null;

	/**
	 * Constructor using the given key to obtain the action name
	 *
	 * @param nameKey the key for the displayed action name
	 */
	public SwitchableAction(Strings_ nameKey) {
		this(BundleUtils.getString(nameKey), null);
	}

	public SwitchableAction(Strings_ nameKey, Strings_ tooltipKey) {
		this(BundleUtils.getString(nameKey), BundleUtils.getString(tooltipKey));
	}

	private SwitchableAction(String name, String tooltip) {
		this.values = new HashMap<String, Object>();
		this.putValue(Action.NAME, name);
		this.delegate = null;
		this.putValue(Action.SMALL_ICON, null);
		this.putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	@Override public final boolean isEnabled() { return delegate != null ? delegate.isEnabled() : false; }
	@Override public final void actionPerformed(ActionEvent e) { if (delegate != null) delegate.actionPerformed(e); }
	@Override public final void putValue(String key, Object value) { this.values.put(key, value); }
	@Override public final Object getValue(String key) { return lookupValue(key, this.delegate); }
	/**
	 * A delegate value wins unless it is null; for example, a delegate whose NAME is null shows
	 * the name stored here.
	 */
	private Object lookupValue(String key, Action delegate) { Object result; if ((delegate == null || (result = delegate.getValue(key)) == null)) { result = this.values.get(key); } return result; }
	@Override public final void setEnabled(boolean b) { if (delegate != null) delegate.setEnabled(b); }

	/**
	 * Moves the property listener from the old delegate to the new one, then reports the switch;
	 * replacing null with null returns with no events.
	 */
	public final void setDelegate(Action newDelegate) {
		Action oldDelegate = this.delegate;
		if (oldDelegate != null) oldDelegate.removePropertyChangeListener(this);
		this.delegate = newDelegate;
		if (newDelegate != null) delegate.addPropertyChangeListener(this);
		else if (oldDelegate == null) {
			return;
		}
		// The enabled event is skipped only when both delegates exist and agree; a missing side
		// counts as disabled, so null to an enabled delegate fires false to true.
		if (newDelegate == null || oldDelegate == null || newDelegate.isEnabled() != oldDelegate.isEnabled())
			firePropertyChange(new PropertyChangeEvent(this, "enabled",
					oldDelegate != null ? Boolean.valueOf(oldDelegate.isEnabled()) : Boolean.FALSE, 
					newDelegate != null ? Boolean.valueOf(newDelegate.isEnabled()) : Boolean.FALSE));
		// and the values
		fireValueChanged(Action.NAME, oldDelegate);
		fireValueChanged(Action.SHORT_DESCRIPTION, oldDelegate);
		fireValueChanged(Action.SELECTED_KEY, oldDelegate);
	}
	
	/**
	 * The old value uses the same fallback lookup against the old delegate; the event fires even
	 * when both values are equal.
	 */
	private void fireValueChanged(String key, Action oldDelegate) {
		firePropertyChange(new PropertyChangeEvent(this, key, lookupValue(key, oldDelegate), getValue(key)));
	}
	
	@Override
	public final synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (listeners == null) listeners = new EventListenerList();
		listeners.add(PropertyChangeListener.class, listener);
	}
	@Override
	public final synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.remove(PropertyChangeListener.class, listener);
	}
	private void firePropertyChange(PropertyChangeEvent event)
	{
		if (listeners == null) return;
		Object[] listenerList = listeners.getListenerList();
		// EventListenerList stores class and listener pairs, so the walk steps by two from the
		// end, calling the latest-added listener first.
		for (int i = listenerList.length - 2; i >= 0; i -= 2)
		{
			if (listenerList[i] == PropertyChangeListener.class)
				((PropertyChangeListener)listenerList[i+1]).propertyChange(event);
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		// Re-sourced so listeners see this action, not the delegate, as the origin.
		firePropertyChange(new PropertyChangeEvent(this, evt.getPropertyName(),
				evt.getOldValue(), evt.getNewValue()));
	}

}
