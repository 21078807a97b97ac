/*
 * Builds and manages a system tray icon whose popup menu holds checkbox toggles synchronized with
 * proxy and tool state. install wires each item both to a listener for user clicks and to a
 * listener for outside changes, then adds the icon to the tray and records the attached objects in
 * a static holder. uninstall uses that holder to detach them. An instance carries only the
 * recording and throttling flags and the measured icon width, which loadIcon turns into an image.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ExternalProxyConfig;
import com.solsavo.firefox.FirefoxSupport;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.HiDpiImages;
import com.solsavo.macos.MacOsSupport;
import com.solsavo.macos.MacProxyHandle;
import com.solsavo.windows.WindowsProxySupport;
import com.solsavo.windows.WindowsUtils;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class TrayIconUtils {
   /**
    * Listeners set these flags directly and then call loadIcon, which reads both flags to pick the
    * image.
    */
   boolean recording;
   boolean throttling;
   /**
    * Width the tray reports for the icon. It stays 0 until measured during install, and 0 means no
    * size-specific lookup is made.
    */
   private int iconWidth;
   /**
    * Non-null exactly while an icon is installed; volatile so that reads on any thread see the
    * latest install or uninstall.
    */
   private static volatile TrayHandles installedState = null;

   private TrayIconUtils() {
   }

   public static void install(CharlesFrame frame) {
      // Calling install a second time does nothing, and so does calling it on a platform with no
      // system tray.
      if (installedState == null && SystemTray.isSupported()) {
         CharlesContext context = CharlesContext.getInstance();
         BringToFrontListener bringToFront = new BringToFrontListener(frame);

         try {
            PopupMenu menu = new PopupMenu();
            MenuItem showHideItem;
            (showHideItem = new MenuItem()).addActionListener(new WindowHideActionListener(frame, bringToFront));
            // State 0 is Frame.NORMAL, so the item offers hiding only for a visible, non-iconified
            // frame. The window and component listeners keep the label current after that.
            if (frame.isShowing() && frame.getState() == 0) {
               showHideItem.setLabel("Hide Charles");
            } else {
               showHideItem.setLabel("Show Charles");
            }

            WindowLabelListener windowListener = new WindowLabelListener(showHideItem);
            frame.addWindowListener(windowListener);
            VisibilityMenuListener componentListener = new VisibilityMenuListener(showHideItem);
            frame.addComponentListener(componentListener);
            MacProxyHandle macHandle;
            // The handle is kept so that uninstall can remove this listener. Without the service
            // there is nothing to remove, and the handle stays null.
            if (MacOsSupport.isSupported()) {
               macHandle = MacOsSupport.proxyService().addListener(new TrayLabelListener(showHideItem));
            } else {
               macHandle = null;
            }

            menu.add(showHideItem);
            menu.addSeparator();
            TrayIconUtils state;
            (state = new TrayIconUtils()).recording = context.getProxyManager().getRecordingSession() != null;
            state.throttling = context.getProxyManager().isThrottling();
            Image image = state.loadIcon();
            // The first loadIcon runs while iconWidth is still 0, so it loads the unsized image.
            // The tray's size for that image is measured here, and every later loadIcon on this
            // state uses it.
            state.iconWidth = (new TrayIcon(image)).getSize().width;
            TrayIcon trayIcon;
            (trayIcon = new TrayIcon(state.loadIcon())).setImageAutoSize(true);
            trayIcon.setToolTip("Charles Web Debugging Proxy");
            trayIcon.addActionListener(bringToFront);
            CheckboxMenuItem recordingItem;
            (recordingItem = new CheckboxMenuItem("Recording")).addItemListener(new ProxyToggleMenuListener(context, recordingItem, frame));
            menu.add(recordingItem);
            CheckboxMenuItem throttlingItem;
            (throttlingItem = new CheckboxMenuItem("Throttling")).addItemListener(new ProxyToggleListener(context, throttlingItem));
            menu.add(throttlingItem);
            context.getProxyManager().addListener("recordingSession", new RecordingStateListener(recordingItem, state, trayIcon));
            context.getProxyManager().addListener("throttling", new TrayIconSyncListener(throttlingItem, state, trayIcon));
            IBreakpointsTool breakpoints = context.getTool(IBreakpointsTool.class);
            CheckboxMenuItem breakpointsItem;
            (breakpointsItem = new CheckboxMenuItem("Breakpoints")).addItemListener(new BreakpointsToggleListener(breakpoints, breakpointsItem));
            // The item starts from the tool's current state, and the tool listener added below
            // keeps it in step.
            breakpointsItem.setState(breakpoints.isActive());
            menu.add(breakpointsItem);
            breakpoints.addToolListener(new BreakpointsToolListener(breakpointsItem));
            menu.addSeparator();
            // Records whether any platform proxy item was added, so that the separator below
            // appears only when at least one was.
            boolean proxyItemsAdded = false;
            CheckboxMenuItem item;
            if (WindowsProxySupport.isSupported()) {
               (item = new CheckboxMenuItem("Windows Proxy")).setState(WindowsProxySupport.isProxyEnabled());
               item.addItemListener(new WindowsProxyMenuItemListener(item));
               WindowsProxySupport.addListener(new WindowsProxyStateListener(item));
               menu.add(item);
               proxyItemsAdded = true;
            }

            if (MacOsSupport.isSupported()) {
               (item = new CheckboxMenuItem("macOS Proxy")).setState(MacOsSupport.proxyService().isProxyEnabled());
               item.addItemListener(new MacProxyMenuItemListener(item));
               MacOsSupport.proxyService().addListener(new MacProxyStateListener(item));
               menu.add(item);
               proxyItemsAdded = true;
            }

            if (FirefoxSupport.isSupported()) {
               (item = new CheckboxMenuItem("Mozilla Firefox Proxy")).setState(FirefoxSupport.isProxyEnabled());
               item.addItemListener(new ProxyStateMenuItemListener(item));
               FirefoxSupport.addListener(new FirefoxProxyStateListener(item));
               menu.add(item);
               proxyItemsAdded = true;
            }

            if (proxyItemsAdded) {
               menu.addSeparator();
            }

            ExternalProxyConfig externalProxies = CharlesContext.getInstance().getConfiguration().getExternalProxyConfig();
            item = new CheckboxMenuItem("External Proxy Servers");
            item.setState(externalProxies.isEnabled());
            item.addItemListener(new ConfigToggleListener(externalProxies));
            externalProxies.addPropertyChangeListener(new MenuStateListener(item));
            menu.add(item);
            menu.addSeparator();
            MenuItem quitItem;
            (quitItem = new MenuItem(MacOsSupport.isSupported() ? "Quit Charles" : "Exit Charles")).addActionListener(frame.quitAction);
            menu.add(quitItem);
            trayIcon.setPopupMenu(menu);
            // The icon goes into the tray before the handles are recorded. If the tray throws
            // AWTException, installedState stays null and install can be called again.
            SystemTray.getSystemTray().add(trayIcon);
            installedState = new TrayHandles(trayIcon, windowListener, componentListener, macHandle);
            return;
         } catch (AWTException e) {
            log.warn(e.toString(), e);
            return;
         }
      }
   }

   /**
    * Example: with width 16 and no sized image, loadIcon falls back to the unsized image and
    * scales it to 16 pixels wide, or 32 on HiDPI. Height -1 keeps the aspect ratio and 4 is
    * SCALE_SMOOTH. At width 22 or 0 the unsized image is returned unscaled, and null is returned
    * if no image exists.
    */
   final Image loadIcon() {
      Image image;
      if ((image = loadIconImage(this.recording, this.throttling, this.iconWidth)) == null && this.iconWidth != 0) {
         // Fall back to the unsized icon and scale it to the tray's width
         if ((image = loadIconImage(this.recording, this.throttling, 0)) != null && this.iconWidth != 0 && 22 != this.iconWidth) {
            image = image.getScaledInstance(HiDpiImages.isHiDpi() ? this.iconWidth << 1 : this.iconWidth, -1, 4);
         }

         return image;
      } else {
         return image;
      }
   }

   /**
    * The platform-specific path is tried first, and the generic path only when the first yields no
    * image.
    */
   private static Image loadIconImage(boolean recording, boolean throttling, int size) {
      Image image;
      return (image = HiDpiImages.loadImage(iconPath(recording, throttling, size, true))) != null ? image : HiDpiImages.loadImage(iconPath(recording, throttling, size, false));
   }

   /**
    * Example: recording, not throttling, size 16, platform-specific on Windows gives
    * icons/menubarwin16/recording.png. On other platforms the platform part is empty, and size 0
    * drops the number, as in icons/menubar/recording_off.png.
    */
   private static String iconPath(boolean recording, boolean throttling, int size, boolean platformSpecific) {
      String sizeSuffix = size != 0 ? size + "" : "";
      String platform = platformSpecific ? (WindowsUtils.isWindows() ? "win" : "") : "";
      if (recording) {
         return throttling ? "icons/menubar" + platform + sizeSuffix + "/recording_throttling.png" : "icons/menubar" + platform + sizeSuffix + "/recording.png";
      } else {
         return throttling ? "icons/menubar" + platform + sizeSuffix + "/recording_off_throttling.png" : "icons/menubar" + platform + sizeSuffix + "/recording_off.png";
      }
   }

   /**
    * Detaches what install recorded and clears the holder; does nothing when no icon is installed.
    */
   public static void uninstall(CharlesFrame frame) {
      if (installedState != null) {
         SystemTray.getSystemTray().remove(installedState.icon);
         frame.removeWindowListener(installedState.windowListener);
         frame.removeComponentListener(installedState.componentListener);
         if (MacOsSupport.isSupported()) {
            MacOsSupport.proxyService().removeListener(installedState.macProxyHandle);
         }

         installedState = null;
      }

   }

   public static boolean isInstalled() {
      return installedState != null;
   }

   /**
    * Shows a warning balloon from the tray icon. It does nothing when no icon is installed, and
    * nothing on macOS.
    */
   public static void showWarning(String title, String message) {
      TrayIcon.MessageType type = TrayIcon.MessageType.WARNING;
      String text = message;
      String caption = title;
      if (installedState != null && !MacOsSupport.isSupported()) {
         TrayIcon icon = installedState.icon;
         icon.displayMessage(caption, text, type);
      }
   }
}
