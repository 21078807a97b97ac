/*
 * Points the Windows proxy settings at local ports and later restores what was there before.
 * enableProxy builds one WindowsProxySettings and applies it to the null connection and then to
 * each connection from WindowsProxySettingsImpl, saving each connection's prior settings first.
 * disableProxy writes the saved settings back, clears them and resets the enabled flag. Each
 * change of state fires an "enabled" property event to the registered listeners. All state is
 * static and shared; only listener registration is synchronized.
 */
package com.solsavo.windows;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class WindowsProxyManager {
    /**
     * Saved settings keyed by connection name; HashMap accepts the null key used for the null
     * connection.
     */
    private static Map<String, WindowsProxySettings> settingsByConnection = new HashMap<>();

    /**
     * Becomes true only after a complete enable, and disableProxy does nothing while it is false.
     */
    private static boolean proxyEnabled = false;

    private static PropertyChangeSupport changeSupport = new PropertyChangeSupport(WindowsProxyManager.class);

    private WindowsProxyManager() {
    }

    public static synchronized void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public static synchronized void addPropertyListener(String property, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    public static boolean isNativeAvailable() {
        return WindowsNativeLoader.isCharlesLibLoaded();
    }

    private static void saveOriginalSettings(String connection) {
        // Settings are saved only on first sight of a connection, so a second enableProxy does not
        // overwrite them with the settings the first call applied.
        if (!settingsByConnection.containsKey(connection)) {
            String key = connection;
            WindowsProxySettings windowsProxy = WindowsProxySettingsImpl.getWindowsProxy(key);
            settingsByConnection.put(key, windowsProxy);
        }
    }

    public static void enableProxy(int httpPort, int socksPort, List<String> winInetProxyBypass) {
        if (WindowsNativeLoader.isCharlesLibLoaded()) {
            WindowsProxySettings windowsProxySettings = new WindowsProxySettings();
            // Both bits are set: 0x02 | 0x01 gives 3.
            windowsProxySettings.setFlags(WindowsProxySettings.PROXY_TYPE_PROXY | WindowsProxySettings.PROXY_TYPE_DIRECT);
            if (httpPort != -1 && socksPort != -1) {
                windowsProxySettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort + "; socks=127.0.0.1:" + socksPort);
            } else if (httpPort !=-1) {
                windowsProxySettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort);
            } else if (socksPort != -1) {
                windowsProxySettings.setProxyServer("socks=127.0.0.1:" + socksPort);
            } else {
                windowsProxySettings.setProxyServer("");
            }

            // only configure the bypass if the settings were provided, otherwise just set to empty string
            String proxyBypass = "";
            if ((winInetProxyBypass != null) && !winInetProxyBypass.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String bypassAddress : winInetProxyBypass) {
                    sb.append(bypassAddress);
                    sb.append(' ');
                }
                // The trailing space is dropped, so ["localhost", "*.local"] becomes "localhost
                // *.local".
                proxyBypass = sb.substring(0, sb.length() - 1);
            }

            windowsProxySettings.setProxyBypass(proxyBypass);
            List<String> changedConnections = new ArrayList<>();
            try {
                saveOriginalSettings(null);
                WindowsProxySettingsImpl.setWindowsProxy(null, windowsProxySettings);
                // Each connection is recorded only after it was set, so the rollback touches only
                // connections this call changed.
                changedConnections.add(null);
                for (String connection : WindowsProxySettingsImpl.getWindowsConnections()) {
                    saveOriginalSettings(connection);
                    WindowsProxySettingsImpl.setWindowsProxy(connection, windowsProxySettings);
                    changedConnections.add(connection);
                }
                // This is reached only if every connection was set. On an exception the flag stays
                // false and no event fires, and connections already changed are restored.
                proxyEnabled = true;
                changeSupport.firePropertyChange("enabled", false, true);
            } catch (Exception e) {
                log.warn(e.toString(), e);
                // A failure while restoring one connection is logged, and the loop goes on to the
                // remaining ones.
                for (String connection : changedConnections) {
                    try {
                        restoreConnection(connection);
                    } catch (Exception re) {
                        log.warn(re.toString(), re);
                    }
                }
            }
        }
    }

    public static void disableProxy() {
        if (WindowsNativeLoader.isCharlesLibLoaded() && settingsByConnection != null && proxyEnabled) {
            try {
                restoreConnection(null);
                for (String connection : WindowsProxySettingsImpl.getWindowsConnections()) {
                    restoreConnection(connection);
                }
                // The map is cleared so the next enable captures fresh prior settings; if any
                // restore throws, both the map and the flag are left unchanged.
                settingsByConnection.clear();
                proxyEnabled = false;
                changeSupport.firePropertyChange("enabled", true, false);
            } catch (Exception e) {
                log.warn(e.toString(), e);
            }
        }
    }

    /**
     * Returns the result of setWindowsProxy, or false when nothing was saved for this connection.
     */
    private static boolean restoreConnection(String connection) {
        WindowsProxySettings settings = settingsByConnection.get(connection);
        if (settings != null) {
            WindowsProxySettings active = WindowsProxySettingsImpl.getWindowsProxy(connection);
            // When the saved settings have the same flags and the same non-null server as the
            // active ones, the saved object's flags are set to direct only, so writing it turns
            // the proxy off instead of rewriting the same settings.
            if (active.getFlags() == settings.getFlags() && active.getProxyServer() != null && settings.getProxyServer() != null && active.getProxyServer().equals(settings.getProxyServer())) {
                settings.setFlags(WindowsProxySettings.PROXY_TYPE_DIRECT);
                if (log.isInfoEnabled()) {
                    log.info("Restore proxy settings for " + connection + " are same as active: Clearing proxy settings instead.");
                }
            }
            return WindowsProxySettingsImpl.setWindowsProxy(connection, settings);
        }
        return false;
    }

    public static boolean isProxyEnabled() {
        return proxyEnabled;
    }
}
