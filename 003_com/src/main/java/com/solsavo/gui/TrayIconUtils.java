/*
 * Builds and manages one system tray icon with a popup menu that mirrors recording, throttling,
 * breakpoints, platform and browser proxy settings and external proxy state, and picks the tray
 * image from the recording and throttling flags. install creates the icon only when none is
 * installed and the platform supports a tray. It records the icon and the frame listeners in the
 * static trayState, which uninstall later uses to undo each registration. Instances only hold the
 * width and flags that getIcon reads; the constructor is private, so install is where they are
 * made.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.HiDpiUtils;
import com.solsavo.macos.AppEventHandle;
import com.solsavo.macos.MacOSManager;
import com.solsavo.mozilla.MozillaProxySettings;
import com.solsavo.windows.WindowsNativeLoader;
import com.solsavo.windows.WindowsProxyManager;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.JFrame;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class TrayIconUtils {
    /**
     * Non-null exactly while an icon is installed; volatile so isInstalled and showMessage on
     * other threads see the latest install or uninstall.
     */
    private static volatile TrayHandlers trayState;

    /**
     * Pixel width of the tray slot; it stays 0 until install measures it, which makes getIcon load
     * the unsized image.
     */
    private int iconWidth;
    boolean recording;
    boolean throttling;

    private TrayIconUtils() {
    }

    public static void install(CharlesFrame frame) {
        // Repeated calls do nothing while an icon is installed, and nothing happens on platforms
        // without a tray.
        if (trayState == null && SystemTray.isSupported()) {
            final CharlesContext context = CharlesContext.getInstance();
            final BringToFrontListener trayActionListener = new BringToFrontListener(frame);

            try {
                PopupMenu popupMenu = new PopupMenu();
                MenuItem toggleWindow = new MenuItem();
                toggleWindow.addActionListener(new VisibilityGuardActionListener(frame, trayActionListener));
                // A hidden frame, or one whose state is not NORMAL (iconified), starts with the
                // show label; a visible, normal frame starts with the hide label.
                if (!frame.isShowing() || ((frame.getState() != JFrame.NORMAL))) {
                    toggleWindow.setLabel("Show Charles");
                } else {
                    toggleWindow.setLabel("Hide Charles");
                }
                // These listeners are added before the tray add can fail, which is why the
                // AWTException handler below removes them again.
                WindowMinimizeListener throttleConfig = new WindowMinimizeListener(toggleWindow);
                frame.addWindowListener(throttleConfig);
                WindowVisibilityListener windowVisibilityListener = new WindowVisibilityListener(toggleWindow);
                frame.addComponentListener(windowVisibilityListener);

                AppEventHandle macHandler = null;
                if (MacOSManager.isAvailable()) {
                    macHandler = MacOSManager.getInstance().addAppListener(new MacMenuLabelUpdater(toggleWindow));
                }

                popupMenu.add(toggleWindow);
                popupMenu.addSeparator();

                // The first getIcon call runs with iconWidth 0 and loads the unsized image only to
                // build a TrayIcon whose getSize reports the tray slot; the second call then loads
                // or scales an image for that width.
                TrayIconUtils util = new TrayIconUtils();
                util.recording = context.getProxyManager().getRecordingSession() != null;
                util.throttling = context.getProxyManager().isThrottling();
                Image icon = util.getIcon();

                util.iconWidth = new TrayIcon(icon).getSize().width;

                final var trayIcon = new TrayIcon(util.getIcon());
                trayIcon.setImageAutoSize(true);
                trayIcon.setToolTip("Charles Web Debugging Proxy");
                trayIcon.addActionListener(trayActionListener);

                CheckboxMenuItem recording = new CheckboxMenuItem("Recording");
                recording.setState(util.recording);
                recording.addItemListener(new RecordMenuItemListener(context, recording, frame));
                popupMenu.add(recording);

                CheckboxMenuItem throttling = new CheckboxMenuItem("Throttling");
                throttling.setState(util.throttling);
                throttling.addItemListener(new ThrottlingItemListener(context, throttling));
                popupMenu.add(throttling);

                // util and trayIcon are handed to these listeners together, so util's recording
                // and throttling fields are the state a later getIcon call reads.
                context.getProxyManager().addPropertyChangeListener("recordingSession",
                        new TrayIconVisibilityListener(recording, util, trayIcon));
                context.getProxyManager().addPropertyChangeListener("throttling",
                        new TrayThrottlingListener(throttling, util, trayIcon));

                // tool is used without a null check, so an IBreakpointsTool must be registered in
                // the context before install runs.
                IBreakpointsTool tool = context.getTool(IBreakpointsTool.class);

                CheckboxMenuItem breakpoints = new CheckboxMenuItem("Breakpoints");
                breakpoints.addItemListener(new BreakpointsMenuListener(tool, breakpoints));
                breakpoints.setState(tool.isActive());
                popupMenu.add(breakpoints);
                tool.addToolListener(new ToolStateListener(breakpoints));

                popupMenu.addSeparator();

                // Records whether any proxy item was added, so the separator after this group
                // appears only when the group is non-empty and two separators never sit next to
                // each other.
                boolean addedProxy = false;
                if (WindowsProxyManager.isNativeAvailable()) {
                    CheckboxMenuItem windowsProxy = new CheckboxMenuItem("Windows Proxy");
                    windowsProxy.setState(WindowsProxyManager.isProxyEnabled());
                    windowsProxy.addItemListener(new ProxyMenuItemListener(windowsProxy));
                    WindowsProxyManager.addListener(new WindowsProxyStateListener(windowsProxy));
                    popupMenu.add(windowsProxy);
                    addedProxy = true;
                }

                if (MacOSManager.isAvailable()) {
                    CheckboxMenuItem macProxy = new CheckboxMenuItem("macOS Proxy");
                    macProxy.setState(MacOSManager.getInstance().isProxyEnabled());
                    macProxy.addItemListener(new MacProxyMenuListener(macProxy));
                    MacOSManager.getInstance().addPropertyChangeListener(new ProxyEnabledMenuListener(macProxy));
                    popupMenu.add(macProxy);
                    addedProxy = true;
                }

                if (MozillaProxySettings.hasExtensionProfiles()) {
                    CheckboxMenuItem firefoxProxy = new CheckboxMenuItem("Mozilla Firefox Proxy");
                    firefoxProxy.setState(MozillaProxySettings.isEnabled());
                    firefoxProxy.addItemListener(new FirefoxProxyListener(firefoxProxy));
                    MozillaProxySettings.addListener(new CheckboxEnabledListener(firefoxProxy));
                    popupMenu.add(firefoxProxy);
                    addedProxy = true;
                }

                if (addedProxy) {
                    popupMenu.addSeparator();
                }

                ExternalProxyConfiguration externalProxy =
                        CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
                CheckboxMenuItem externalMenu = new CheckboxMenuItem("External Proxy Servers");
                externalMenu.setState(externalProxy.isEnabled());
                externalMenu.addItemListener(new ExternalProxyToggleListener(externalProxy));
                externalProxy.addPropertyChangeListener(new CheckboxEnabledSyncListener(externalMenu));
                popupMenu.add(externalMenu);

                popupMenu.addSeparator();

                // The label follows the platform: macOS gets the Quit wording, other platforms the
                // Exit wording.
                MenuItem quitMenu = new MenuItem(MacOSManager.isAvailable() ? "Quit Charles" : "Exit Charles");
                quitMenu.addActionListener(frame.quitAction);
                popupMenu.add(quitMenu);

                trayIcon.setPopupMenu(popupMenu);
                // If the tray rejects the icon, the frame and macOS listeners are removed before
                // rethrowing, so trayState stays null, the outer catch logs the failure, and a
                // later install can try again.
                try {
                    SystemTray.getSystemTray().add(trayIcon);
                } catch (AWTException e) {
                    frame.removeWindowListener(throttleConfig);
                    frame.removeComponentListener(windowVisibilityListener);
                    if (macHandler != null) MacOSManager.getInstance().removeAppListener(macHandler);
                    throw e;
                }

                // Set last, only once the icon is in the tray.
                trayState =
                        new TrayHandlers(trayIcon, throttleConfig, windowVisibilityListener, macHandler);
            } catch (AWTException e) {
                log.warn(e.toString(), e);
            }
        }
    }

    /** Loads the icon for the tray width, falling back to the unsized icon scaled to that width. */
    final Image getIcon() {
        // With iconWidth 16 and no 16-pixel image, the unsized image is loaded and scaled to 16
        // pixels wide, or 32 on a HiDPI display (16 << 1), and a height of -1 keeps the aspect
        // ratio. At width 22 the unsized image is used unscaled.
        Image icon = loadIcon(recording, throttling, iconWidth);
        if (icon == null && iconWidth != 0) {
            icon = loadIcon(recording, throttling, 0);
            if (icon != null && iconWidth != 0 && 22 != iconWidth) {
                int width = HiDpiUtils.isHiDpi() ? iconWidth << 1 : iconWidth;
                icon = icon.getScaledInstance(width, -1, Image.SCALE_SMOOTH);
            }
        }
        return icon;
    }

    /**
     * The native-prefixed path is tried first, then the plain one; the result is null if neither
     * image loads.
     */
    private static Image loadIcon(boolean recording, boolean throttling, int width) {
        Image icon = HiDpiUtils.loadImage(iconPath(recording, throttling, width, true));
        if (icon == null) {
            icon = HiDpiUtils.loadImage(iconPath(recording, throttling, width, false));
        }
        return icon;
    }

    private static String iconPath(boolean recording, boolean throttling,
            int width, boolean useNativePrefix) {
        // Example: with recording on, throttling off, width 16 and the native library loaded, the
        // first path is "icons/menubarwin16/recording.png" and the fallback is
        // "icons/menubar16/recording.png". When the library is not loaded, both attempts resolve
        // to the same path.
        String widthStr = width != 0 ? (width + "") : "";
        String nativePrefix = useNativePrefix ? (WindowsNativeLoader.isCharlesLibLoaded() ? "win" : "") : "";
        if (recording) {
            if (throttling) {
                return "icons/menubar" + nativePrefix + widthStr + "/recording_throttling.png";
            } else {
                return "icons/menubar" + nativePrefix + widthStr + "/recording.png";
            }
        } else {
            if (throttling) {
                return "icons/menubar" + nativePrefix + widthStr + "/recording_off_throttling.png";
            } else {
                return "icons/menubar" + nativePrefix + widthStr + "/recording_off.png";
            }
        }
    }

    /**
     * Reverses install using the handles recorded in trayState, and does nothing when no icon is
     * installed.
     */
    public static void uninstall(CharlesFrame frame) {
        if (trayState != null) {
            SystemTray.getSystemTray().remove(trayState.trayIcon);
            frame.removeWindowListener(trayState.windowAdapter);
            frame.removeComponentListener(trayState.componentAdapter);
            if (MacOSManager.isAvailable()) {
                MacOSManager.getInstance().removeAppListener(trayState.macHandler);
            }
            trayState = null;
        }
    }

    public static boolean isInstalled() {
        return (trayState != null);
    }

    /**
     * Shows a warning balloon only while an icon is installed and never on macOS; in every other
     * case the message is dropped without notice.
     */
    public static void showMessage(final String caption, final String text) {
        final TrayIcon.MessageType type = TrayIcon.MessageType.WARNING;
        if (trayState != null && !MacOSManager.isAvailable()) {
            trayState.trayIcon.displayMessage(caption, text, type);
        }
    }
}
