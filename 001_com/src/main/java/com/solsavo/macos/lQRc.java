package com.solsavo.macos;

import com.solsavo.CharlesContext;
import com.solsavo.config.StartupConfiguration;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.macos.MacOSImpl")
public class lQRc implements MacOSBridge {
  private String savedProxies;
  private boolean proxyEnabled;
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(lQRc.class);

  @Override
  public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  private void setProxyEnabled(boolean proxyEnabled) {
    this.proxyEnabled = proxyEnabled;
    propertyChangeSupport.firePropertyChange("proxyEnabled", !proxyEnabled, proxyEnabled);
  }

  @Override
  public final boolean isMacOs() {
    if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
      return true;
    }
    return false;
  }

  /**
   * Adds a listener for app visibility.
   *
   * @param listener
   *          the listener
   * @return the {@link AppEventRegistration} to allow this listener to be
   *         unregistered
   */
  @Override
  public final AppEventRegistration addAppVisibilityListener(AppVisibilityListener listener) {
    AppEventRegistration reg = new AppEventRegistration(new AppHiddenAdapter(this, listener));
    Desktop.getDesktop().addAppEventListener(reg.getListener());
    return reg;
  }

  /**
   * Removes an {@link AppVisibilityListener} previously registered via
   * {@link #addAppVisibilityListener(AppVisibilityListener)}
   *
   * @param registration
   *          the registration
   */
  @Override
  public final void removeAppVisibilityListener(AppEventRegistration registration) {
    Desktop.getDesktop().removeAppEventListener(registration.getListener());
  }

  private static boolean testProxyHelper() {
    try {
      Boolean helperAvailable = MacOSNative.isProxyHelperAvailable().get(5L, TimeUnit.SECONDS);
      if (Boolean.TRUE.equals(helperAvailable)) {
        return true;
      }
      return configureProxyHelper();
    } catch (ExecutionException | InterruptedException e) {
      log.error("macOS testProxyHelper failed", e);
    } catch (TimeoutException e) {
      log.info("Timed out testing if the proxy helper is available");
      return configureProxyHelper();
    }
    return false;
  }

  private static boolean configureProxyHelper() {
    if (0 == CharlesContext.getInstance().options(
        "Automatic macOS Proxy Configuration",
        "Charles can automatically configure your Network Settings for use with Charles. This requires that you grant privileges to the Charles Proxy Settings application. You only need to do this once. Would you like to do this now?",
        "Allow automatic macOS proxy configuration",
        0,
        new String[] { "Grant Privileges", "Not Yet" },
        "Grant Privileges")) {
      try {
        log.info("Installing macOS Proxy Helper");
        MacOSNative.installProxyHelper();
        log.info("Installed macOS Proxy Helper");
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        return true;
      } catch (MacOSNative.MacOSProxyHelperException e) {
        CharlesContext.getInstance().error("Automatic macOS Proxy Configuration", e.getMessage());
      }
    } else if (CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getSystemProxyConfiguration().isEnabled()) {
      CharlesContext.getInstance().info(
          "Automatic macOS Proxy Configuration",
          "Automatic macOS proxy configuration has now been turned off. You can turn this back on in the Proxy Settings in the Proxy menu.");
      CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getSystemProxyConfiguration().setEnabled(false);
      CharlesContext.getInstance().saveConfig();
    }
    return false;
  }

  /**
   * Enables macOS's proxy configuration using an interface implemented in native code.
   */
  @Override
  public final void enableProxies(int httpPort, int socksPort, List<String> bypass) {
    if (!testProxyHelper()) {
      log.info("macOS Proxy helper not available, so cannot enable macOS proxies");
      setProxyEnabled(false);
      return;
    }

    if (savedProxies == null) {
      if (!saveProxies()) {
        setProxyEnabled(false);
        return;
      }
    }

    try {
      String bypassToUse = "";
      List<String> bypasses = bypass;
      if (bypasses == null) {
        bypasses = new ArrayList<>();
      } else {
        bypasses = new ArrayList<>(bypasses); // Create a copy
      }

      // When 1Password is installed, its local ports bypass the proxy
      if (new File("/Applications/1Password 7.app").exists() || new File("/Applications/1Password 6.app").exists() || new File("/Applications/1Password 5.app").exists() || new File("/Applications/1Password 4.app").exists() || new File("/Applications/1Password.app").exists()
          || new File(System.getProperty("user.home") + "/Applications/1Password 7.app").exists() || new File(System.getProperty("user.home") + "/Applications/1Password 6.app").exists() || new File(System.getProperty("user.home") + "/Applications/1Password 5.app").exists()
          || new File(System.getProperty("user.home") + "/Applications/1Password 4.app").exists() || new File(System.getProperty("user.home") + "/Applications/1Password.app").exists()) {
        log.info("Found 1Password, adding proxy bypass rules to avoid interfering with 1Password browser extensions");
        bypasses.add("127.0.0.1:6258");
        bypasses.add("127.0.0.1:6263");
        bypasses.add("127.0.0.1:10191");
        bypasses.add("127.0.0.1:14821");
        bypasses.add("127.0.0.1:24861");
        bypasses.add("127.0.0.1:25007");
        bypasses.add("127.0.0.1:38151");
        bypasses.add("127.0.0.1:46360");
        bypasses.add("127.0.0.1:49801");
        bypasses.add("127.0.0.1:55730");
        bypasses.add("127.0.0.1:59483");
      }

      if (!bypasses.isEmpty()) {
        StringBuffer sb = new StringBuffer();
        for (String byPass : bypasses) {
          sb.append(byPass).append(' ');
        }
        bypassToUse = sb.substring(0, sb.length() - 1);
      }

      MacOSNative.enableProxies(httpPort, socksPort, bypassToUse).get();
      setProxyEnabled(true);
    } catch (ExecutionException | InterruptedException e) {
      log.warn(e.toString(), e);
      setProxyEnabled(false);
    }
  }

  private boolean saveProxies() {
    try {
      String proxies = MacOSNative.dumpProxies().get();
      if (proxies != null) {
        savedProxies = proxies;
        return true;
      }
      log.error("Failed to save macOS proxies");
    } catch (ExecutionException | InterruptedException e) {
      log.error("macOS saveProxies failed", e);
    }
    return false;
  }

  @Override
  public final void restoreProxies() {
    if (savedProxies == null || !proxyEnabled) {
      return;
    }
    try {
      log.info("Restoring proxy settings");
      Boolean restored = MacOSNative.restoreProxies(savedProxies).get();
      if (Boolean.TRUE.equals(restored)) {
        setProxyEnabled(false);
      } else {
        log.warn("Failed to restore macOS proxies");
      }
    } catch (ExecutionException | InterruptedException e) {
      log.warn(e.toString(), e);
    }
  }

  /**
   * Enables macOS's fullscreen interface.
   */
  @Override
  public final AbstractAction enableFullScreen(final Window window, final StartupConfiguration settings) {
    final AbstractAction action = new AbstractAction("Enter Full Screen") {
      @Override
      public void actionPerformed(ActionEvent e) {
        toggleFullScreen(window);
      }
    };

    try {
      Class<?> fullScreenUtilities = Class.forName("com.apple.eawt.FullScreenUtilities");
      fullScreenUtilities.getMethod("setWindowCanFullScreen", Window.class, boolean.class).invoke(
          fullScreenUtilities, window, Boolean.TRUE);

      Class<?> fullScreenListener = Class.forName("com.apple.eawt.FullScreenListener");
      Object listener = Proxy.newProxyInstance(fullScreenListener.getClassLoader(), new Class<?>[] { fullScreenListener }, (proxy, method, args) -> {
        switch (method.getName()) {
          case "windowEnteredFullScreen":
            settings.setFullscreen(true);
            action.putValue(AbstractAction.NAME, "Leave Full Screen");
            break;
          case "windowExitedFullScreen":
            settings.setFullscreen(false);
            action.putValue(AbstractAction.NAME, "Enter Full Screen");
            break;
        }
        return null;
      });

      fullScreenUtilities.getMethod("addFullScreenListenerTo", Window.class, fullScreenListener).invoke(
          fullScreenUtilities, window, listener);

      if (settings.isFullscreen()) {
        SwingUtilities.invokeLater(new FullScreenToggler(this, window));
      }
    } catch (Throwable t) {
      log.warn("Failed to enable fullscreen mode", t);
    }
    return action;
  }

  private static void toggleFullScreen(Window window) {
    try {
      Object application = Class.forName("com.apple.eawt.Application").getMethod("getApplication").invoke(null);
      application.getClass().getMethod("requestToggleFullScreen", Window.class).invoke(application, window);
    } catch (Throwable t) {
      log.warn("Failed to toggle fullscreen mode", t);
    }
  }

  @Override
  @Generated
  public final boolean getProxyEnabled() {
    return this.proxyEnabled;
  }
}
