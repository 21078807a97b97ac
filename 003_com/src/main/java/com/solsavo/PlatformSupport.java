/*
 * Picks one platform proxy toggle when the class loads and exposes it as a shared instance.
 * Subclasses report and apply the enabled state and give a display name and shortcut key.
 * Listeners added through addListener learn of changes as "enabled" property events.
 */
package com.solsavo;

import com.solsavo.macos.MacOSManager;
import com.solsavo.windows.WindowsProxyManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class PlatformSupport {
    /**
     * macOS is checked first, then native Windows support. If neither is available the instance is
     * null and isSupported returns false.
     */
    private static final PlatformSupport instance = MacOSManager.isAvailable() ? new MacProxyMenuItem() : (WindowsProxyManager.isNativeAvailable() ? new WindowsProxyMenuItem() : null);
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public static boolean isSupported() {
        return instance != null;
    }

    public static PlatformSupport getInstance() {
        return instance;
    }

    public abstract boolean isEnabled();

    public final boolean setEnabled(boolean enabled) {
        // When the state already matches, true is returned and applyEnabled is not called.
        return this.isEnabled() == enabled ? true : this.applyEnabled(enabled);
    }

    protected abstract boolean applyEnabled(boolean enabled);

    public abstract String getDisplayName();

    public abstract char getShortcutKey();

    public final void addListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    protected final void firePropertyChanged(PropertyChangeEvent event) {
        // The event is fired again under the name "enabled", whatever its own property name.
        // PropertyChangeSupport skips it if the old and new values are equal and non-null.
        this.propertyChangeSupport.firePropertyChange("enabled", event.getOldValue(), event.getNewValue());
    }
}
