/*
 * Picks a platform system-proxy controller once, at class load: macOS when supported, else
 * Windows, else none, and exposes it as a singleton. Subclasses report and apply the state.
 * setEnabled skips the apply when the state already matches, and enabled changes are re-fired to
 * registered listeners.
 */
package com.solsavo;

import com.solsavo.macos.MacSystemProxy;
import com.solsavo.windows.WindowsSystemProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class SystemProxySetting {

  /**
   * Null when neither platform is supported; getInstance then returns null, and isSupported
   * reports false.
   */
  private static final SystemProxySetting instance =
      MacSystemProxy.isSupported() ? new MacOsProxySetting() : (WindowsSystemProxy.isSupported() ? new WindowsProxySetting() : null);

  public static boolean isSupported() {
    return (instance != null);
  }

  public static SystemProxySetting getInstance() {
    return instance;
  }

  public abstract boolean isEnabled();

  public final boolean setEnabled(boolean state) {
    // A matching state counts as success without calling applyEnabled.
    if (isEnabled() == state) // already set
      return true;
    return applyEnabled(state);
  }

  /**
   * Actually set the system proxy to the enabled state
   *
   * @param state the state
   */
  protected abstract boolean applyEnabled(boolean state);

  public abstract String getDisplayName();

  public abstract char getMnemonic();

  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  public final void addChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.addPropertyChangeListener(l);
  }

  protected final void firePropertyChange(PropertyChangeEvent txn) {
    // Only the old and new values are copied, and the property name is always enabled.
    // PropertyChangeSupport skips firing when both values are equal and non-null.
    propertyChangeSupport.firePropertyChange("enabled", txn.getOldValue(), txn.getNewValue());
  }
}
