package com.solsavo.windows;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsProxyManager {
 
  @Generated
  private static final Logger LOGGER = LoggerFactory.getLogger(WindowsProxyManager.class);

  private static Map<String, WindowsProxySettings> savedSettings = new HashMap<String, WindowsProxySettings>();
  private static boolean enabled = false;
  private static PropertyChangeSupport changeSupport = new PropertyChangeSupport(WindowsProxyManager.class);

  private WindowsProxyManager() {}

  public static synchronized void addListener(final PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public static boolean isAvailable() {
    return WindowsManager.isCharlesLoaded();

  }

  private static void saveSettings(final String connectionName) {
    if(!savedSettings.containsKey(connectionName)) {
      savedSettings.put(connectionName, WindowsProxySettingsImpl.getWindowsProxy(connectionName));
    }
  }

  public static void enable(final int httpPort, final int socksPort, final List<String> bypassList) {
    if(!WindowsManager.isCharlesLoaded()) {
      return;
    }

    final WindowsProxySettings charlesSettings = new WindowsProxySettings();
    charlesSettings.setFlags(WindowsProxySettings.PROXY_TYPE_PROXY | WindowsProxySettings.PROXY_TYPE_DIRECT);
    if(httpPort != -1 && socksPort != -1) {
      charlesSettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort + "; socks=127.0.0.1:" + socksPort);
    }
    else if(httpPort != -1) {
      charlesSettings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort);
    }
    else if(socksPort != -1) {
      charlesSettings.setProxyServer("socks=127.0.0.1:" + socksPort);
    }
    else {
      charlesSettings.setProxyServer("");
    }

    String bypass = "";
    if(bypassList != null && !bypassList.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      for(final String host: bypassList) {
        sb.append(host).append(' ');
      }

      bypass = sb.substring(0, sb.length() - 1);
    }
    charlesSettings.setProxyBypass(bypass);

    try {
      saveSettings(null);

      WindowsProxySettingsImpl.setWindowsProxy(null, charlesSettings);

      final List<String> windowsConnectionNames = WindowsProxySettingsImpl.getWindowsConnections();
      for(final String connectionName: windowsConnectionNames) {
        saveSettings(connectionName);
        WindowsProxySettingsImpl.setWindowsProxy(connectionName, charlesSettings);
      }

      enabled = true;
      changeSupport.firePropertyChange("enabled", false, true);
    }
    catch(final Exception e) {
      LOGGER.warn(e.toString(), e);
    }
  }

  public static void disable() {
    if(!WindowsManager.isCharlesLoaded()) {
      return;
    }

    if(savedSettings == null) {
      return;
    }

    if(!enabled) {
      return;
    }

    try {
      restoreSettings(null);

      final List<String> windowsConnectionNames = WindowsProxySettingsImpl.getWindowsConnections();
      for(final String connectionName: windowsConnectionNames) {
        restoreSettings(connectionName);
      }

      savedSettings.clear();
      enabled = false;
      changeSupport.firePropertyChange("enabled", true, false);
    }
    catch(final Exception e) {
      LOGGER.warn(e.toString(), e);
    }
  }

  private static boolean restoreSettings(final String connectionName) {
    final WindowsProxySettings savedSettings = (WindowsProxySettings) WindowsProxyManager.savedSettings.get(connectionName);
    if(savedSettings != null) {
		final WindowsProxySettings currentSettings = WindowsProxySettingsImpl.getWindowsProxy(connectionName);
		if (currentSettings.getFlags() == savedSettings.getFlags()
				&& currentSettings.getProxyServer() != null
				&& savedSettings.getProxyServer() != null
				&& currentSettings.getProxyServer().equals(
						savedSettings.getProxyServer())) {
			savedSettings
					.setFlags(WindowsProxySettings.PROXY_TYPE_DIRECT);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Restore proxy settings for " + connectionName
						+ " are same as active: Clearing proxy settings instead.");
			}
		}
      return WindowsProxySettingsImpl.setWindowsProxy(connectionName, savedSettings);
    }

    return false;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
