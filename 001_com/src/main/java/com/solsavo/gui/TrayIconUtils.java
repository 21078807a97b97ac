/*
 * Installs and removes the system tray icon and its popup menu. install builds the menu, wires
 * each checkbox to its setting in both directions, and attaches frame listeners. It adds the icon
 * to the tray and records everything in trayState, which uninstall undoes. An instance of this
 * class holds the icon state (recording, throttling, pixel size), which the state listeners get
 * together with the icon. getIcon picks the image for that state through iconPath and loadIcon.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.IconUtils;
import com.solsavo.macos.AppEventRegistration;
import com.solsavo.macos.MacOSManager;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.windows.WindowsManager;
import com.solsavo.windows.WindowsProxyManager;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class TrayIconUtils {
  private TrayIconUtils() {
  }

  /**
   * A non-null value means an icon is in the tray. It is set only after a successful add and
   * cleared by uninstall, and volatile makes the change visible to other threads.
   */
  private static volatile TrayIconBundle trayState = null;

  public static void install(CharlesFrame charlesFrame) {
    // A second install is ignored, and so is any install where the platform has no tray.
    if (trayState != null) return;
    if (!SystemTray.isSupported()) return;

    final CharlesContext ctx = CharlesContext.getInstance();

    final BringToFrontListener bringToFrontListener = new BringToFrontListener(charlesFrame);

    try {
      final PopupMenu menu = new PopupMenu();

      final MenuItem frameVisibility;
      (frameVisibility = new MenuItem()).addActionListener(new VisibilityToggleListener(charlesFrame,
          bringToFrontListener));

      // The label starts as "Hide Charles" only when the frame is showing and not iconified; in
      // every other case it starts as "Show Charles".
      if (charlesFrame.isShowing() && charlesFrame.getState() == Frame.NORMAL) frameVisibility.setLabel("Hide Charles");
      else frameVisibility.setLabel("Show Charles");

      // These frame listeners get the visibility item and are stored in the bundle, so uninstall
      // or a failed add can remove them again.
      WindowAdapter windowAdapter = new FrameMinimizeListener(frameVisibility);
      charlesFrame.addWindowListener(windowAdapter);

      ComponentAdapter componentAdapter = new WindowVisibilityMenuListener(frameVisibility);
      charlesFrame.addComponentListener(componentAdapter);

      AppEventRegistration appEventRegistration = null;
      if (MacOSManager.isAvailable()) {
        appEventRegistration = MacOSManager.getInstance().addListener(new MacOSAppListener(frameVisibility));
      }

      menu.add(frameVisibility);
      menu.addSeparator();

      // iconSize is still 0 here, so this first getIcon loads the unsized base image.
      TrayIconUtils state = new TrayIconUtils();
      state.recording = ctx.getProxyManager().getRecordingSession() != null;
      state.throttling = ctx.getProxyManager().isThrottling();
      Image image = state.getIcon();

      // The first icon serves only to measure the width the tray gives an icon. The real icon
      // below is then loaded for that width.
      state.iconSize = new TrayIcon(image).getSize().width;

      TrayIcon icon = new TrayIcon(state.getIcon());
      icon.setImageAutoSize(true);
      icon.setToolTip("Charles Web Debugging Proxy");
      icon.addActionListener(bringToFrontListener);

      CheckboxMenuItem toggleProxyServer = new CheckboxMenuItem("Recording");
      toggleProxyServer.addItemListener(new ProxyToggleListener2(ctx, toggleProxyServer, charlesFrame));
      menu.add(toggleProxyServer);

      CheckboxMenuItem throttling = new CheckboxMenuItem("Throttling");
      throttling.addItemListener(new ProxyToggleListener(ctx, throttling));
      menu.add(throttling);

      // The listeners get the shared state and the icon, so a change to recording or throttling
      // can update both the checkbox and the image.
      ctx.getProxyManager().addPropertyChangeListener("recordingSession",
          new TrayIconStateListener(toggleProxyServer, state, icon));
      ctx.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(throttling, state, icon));

      IBreakpointsTool bp = ctx.getTool(IBreakpointsTool.class);
      CheckboxMenuItem toggleBreakpoints = new CheckboxMenuItem("Breakpoints");
      toggleBreakpoints.addItemListener(new BreakpointsMenuListener(bp, toggleBreakpoints));
      // The checkbox starts from the tool's current state. The tool listener then keeps it in step
      // later.
      toggleBreakpoints.setState(bp.isActive());
      menu.add(toggleBreakpoints);
      bp.addToolListener(new ToolStateListener(toggleBreakpoints));

      menu.addSeparator();

      // Tracks whether any system proxy item was added, so that a separator follows only when the
      // group has entries.
      boolean hasSystemProxy = false;

      if (WindowsProxyManager.isAvailable()) {
        final CheckboxMenuItem toggleSystemProxy = new CheckboxMenuItem("Windows Proxy");

        toggleSystemProxy.setState(WindowsProxyManager.isEnabled());
        toggleSystemProxy.addItemListener(new WindowsProxyToggleListener(toggleSystemProxy));
        WindowsProxyManager.addListener(new WindowsProxyStateListener(toggleSystemProxy));
        menu.add(toggleSystemProxy);

        hasSystemProxy = true;
      }

      if (MacOSManager.isAvailable()) {
        final CheckboxMenuItem toggleSystemProxy = new CheckboxMenuItem("macOS Proxy");

        toggleSystemProxy.setState(MacOSManager.getInstance().isEnabled());
        toggleSystemProxy.addItemListener(new SystemProxyToggleListener(toggleSystemProxy));
        MacOSManager.getInstance().addProxyListener(new ProxyStateMenuListener(toggleSystemProxy));
        menu.add(toggleSystemProxy);

        hasSystemProxy = true;
      }

      if (MozillaProxySettings.isAvailable()) {
        final CheckboxMenuItem toggleFirefoxProxy = new CheckboxMenuItem("Mozilla Firefox Proxy");

        toggleFirefoxProxy.setState(MozillaProxySettings.isEnabled());
        toggleFirefoxProxy.addItemListener(new ProxyMenuItemListener(toggleFirefoxProxy));
        MozillaProxySettings.addListener(new FirefoxProxyStateListener(toggleFirefoxProxy));
        menu.add(toggleFirefoxProxy);

        hasSystemProxy = true;
      }

      if (hasSystemProxy) menu.addSeparator();

      ExternalProxyConfiguration conf = CharlesContext.getInstance()
          .getConfiguration()
          .getExternalProxyConfiguration();

      final CheckboxMenuItem toggleExternalProxy = new CheckboxMenuItem("External Proxy Servers");
      toggleExternalProxy.setState(conf.isEnabled());
      toggleExternalProxy.addItemListener(new ExternalProxyToggleListener(conf));
      conf.addPropertyChangeListener(new ExternalProxyStateListener(toggleExternalProxy));
      menu.add(toggleExternalProxy);

      menu.addSeparator();

      MenuItem mi = new MenuItem(MacOSManager.isAvailable() ? "Quit Charles" : "Exit Charles");
      mi.addActionListener(charlesFrame.quitAction);

      menu.add(mi);
      icon.setPopupMenu(menu);
      try {
        SystemTray.getSystemTray().add(icon);
      } catch (AWTException e) {
        // A failed add leaves no listeners on the frame and no macOS registration. Because
        // trayState stays null, install can be called again.
        charlesFrame.removeWindowListener(windowAdapter);
        charlesFrame.removeComponentListener(componentAdapter);
        if (appEventRegistration != null) MacOSManager.getInstance().removeListener(appEventRegistration);
        throw e;
      }

      trayState = new TrayIconBundle(icon, windowAdapter, componentAdapter, appEventRegistration);
    } catch (AWTException e) {
      // The rethrown AWTException ends here and is only logged, so install never passes it to its
      // caller.
      log.warn(e.toString(), e);
    }
  }

  boolean recording, throttling;

  /**
   * Example: recording with a 16 pixel tray tries the 16-size paths first. If none exist, it loads
   * the size-0 image and scales it to 16 pixels wide, or 32 on HiDpi, with -1 keeping the aspect
   * ratio. At size 0 only one lookup is made, and at size 22 the base image is used unscaled.
   */
  final Image getIcon() {
    // find icon for current size
    Image image = loadIcon(recording, throttling, iconSize);
    // if not found, load base icon
    if ((image == null) && iconSize != 0) {
      image = loadIcon(recording, throttling, 0);
      // if found, scale as needed
      if ((image != null) && iconSize != 0 && 22 != iconSize) {
        image = image.getScaledInstance(IconUtils.isHiDpi() ? iconSize << 1 : iconSize, -1, Image.SCALE_SMOOTH);
      }
    }
    return image;
  }

  private int iconSize;

  /**
   * The Windows path is tried first and the generic path second, so a platform image wins over the
   * generic one when both exist.
   */
  private static Image loadIcon(boolean recording, boolean throttling, int size) {
    Image result = null;
    // attempt to find Windows specific icon
    result = IconUtils.loadImage(iconPath(recording, throttling, size, true));
    if (result != null) {
      return result;
    }

    // attempt to load generic icon
    return IconUtils.loadImage(iconPath(recording, throttling, size, false));
  }

  /**
   * Example: recording, not throttling, size 16, windows true with WindowsManager loaded gives
   * icons/menubarwin16/recording.png. Size 0 with windows false gives icons/menubar/recording.png.
   * When windows is true but WindowsManager is not loaded, the platform part is empty.
   */
  private static String iconPath(boolean recording, boolean throttling, int size, boolean windows) {
    String sizes = size != 0 ? "" + size : "";
    String platform = windows ? (WindowsManager.isCharlesLoaded() ? "win" : "") : "";

    if (recording) {
      return throttling ? "icons/menubar" + platform + sizes + "/recording_throttling.png"
          : "icons/menubar" + platform + sizes + "/recording.png";
    } else {
      return throttling ? "icons/menubar" + platform + sizes + "/recording_off_throttling.png"
          : "icons/menubar" + platform + sizes + "/recording_off.png";
    }

  }

  public static void uninstall(CharlesFrame frame) {
    // Calling this when nothing is installed does nothing, so it may be called more than once.
    if (trayState == null) return;
    SystemTray.getSystemTray().remove(trayState.trayIcon);
    frame.removeWindowListener(trayState.windowListener);
    frame.removeComponentListener(trayState.componentListener);
    // The registration is removed only when MacOSManager is available, which is when install
    // created one.
    if (MacOSManager.isAvailable()) MacOSManager.getInstance().removeListener(trayState.appEventRegistration);
    trayState = null;
  }

  public static boolean isInstalled() {
    return trayState != null;
  }

  public static void showMessage(final String title, final String message) {
    final TrayIcon.MessageType type = TrayIcon.MessageType.WARNING;
    // Balloons are shown only while the icon is installed and not on macOS. Elsewhere the call has
    // no effect.
    if (trayState != null && !MacOSManager.isAvailable()) trayState.trayIcon.displayMessage(title, message, type);
  }
}
