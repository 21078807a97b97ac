package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.jthemedetecor.OsThemeDetector;

import java.awt.Color;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.jdt.annotation.Nullable;
import org.violetlib.aqua.AquaAppearance;
import org.violetlib.vaquaclient.AppearanceSupport;

public final class AppearanceManager {
    /**
     * Used off the Mac only. These are parallel lists: listeners.get(i) belongs to
     * components.get(i), so both must always be appended together. A component may be null.
     */
    private static final List<ThemeListener> listeners = new ArrayList();
    private static final List<JComponent> components = new ArrayList();
    private static boolean detectorRegistered = false;
    /**
     * Addes a Theme change listener which will initially be called with the
     * current theme.
     */
    public static void addThemeListener(JComponent component, ThemeListener listener) {
        // Called once with the current state before registering, so callers need no separate
        // initial setup.
        listener.themeChanged(new ThemeEvent(component, isComponentDark(component)));
        registerThemeListener(component, listener);
    }

    /**
     * Addes a Theme change listener
     */
    public static void registerThemeListener(@Nullable JComponent component, ThemeListener listener) {
        // On Mac each component gets its own listener on "Aqua.appearance"; with a null component
        // nothing is registered.
        if (PlatformManager.isMac()) {
            if (component != null) {
                component.addPropertyChangeListener("Aqua.appearance", new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        listener.themeChanged(new ThemeEvent((JComponent) evt.getSource(), ((AquaAppearance) evt.getNewValue()).isDark()));
                    }
                });
            }
        } else {
            listeners.add(listener);
            components.add(component);
            if (component != null) {
                component.addHierarchyListener(e -> {
                    if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                        int i = indexOfEntry(component, listener);
                        if (!component.isDisplayable() && i >= 0) {
                            listeners.remove(i);
                            components.remove(i);
                        } else if (component.isDisplayable() && i < 0) {
                            listeners.add(listener);
                            components.add(component);
                            listener.themeChanged(new ThemeEvent(component, isComponentDark(component)));
                        }
                    }
                });
            }
            // One detector callback serves every listener and is registered lazily on first use.
            if (!detectorRegistered) {
                detectorRegistered = true;
                OsThemeDetector.getDetector().registerListener(isDark -> {
                    // Detector callbacks are moved to the EDT before any Swing component is
                    // touched.
                    SwingUtilities.invokeLater(() -> {
                        // Copy off the list, in case a listener is registered by processing another listener
                        List<ThemeListener> listeners2 = new ArrayList(listeners);
                        List<JComponent> components2 = new ArrayList(components);
                        for(int i = 0, len = listeners2.size(); i < len; i++) {
                            listeners2.get(i).themeChanged(new ThemeEvent(components2.get(i), isDark));
                        }
                    });
                });
            }
        }
    }

    private static int indexOfEntry(JComponent component, ThemeListener listener) {
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i) == component && listeners.get(i) == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns whether the system theme is dark.
     */
    public static boolean isDarkTheme() {
        if (PlatformManager.isMac()) {
            return Boolean.TRUE.equals(AppearanceSupport.isEffectiveAppearanceDark());
        } else {
            return OsThemeDetector.getDetector().isDark();
        }
    }

    /**
     * Returns whether the component is shown in a dark appearance.
     */
    public static boolean isComponentDark(JComponent component) {
        if (UIUtils.isMacAqua()) {
            // Read by reflection through "isDark". A missing property or any reflection failure
            // counts as light.
            Object appearance = component.getClientProperty("Aqua.appearance");
            if (appearance != null) {
                try {
                    Method isDarkM = appearance.getClass().getMethod("isDark");
                    Object isDarkO = isDarkM.invoke(appearance);
                    return Boolean.TRUE.equals(isDarkO);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // Outside the Mac look and feel the component is ignored and the system theme decides.
            return isDarkTheme();
        }
    }

    /**
     * Helper to make the component's background and foreground follow the theme.
     */
    public static void applyThemedBackground(JComponent component) {
        // Needed so the background color is actually painted.
        component.setOpaque(true);
        AppearanceManager.addThemeListener(component, appearanceManagerEvent -> {
            applyBackgroundColors(appearanceManagerEvent);
        });
    }

    /**
     * Helper to make the component's foreground follow the theme.
     */
    public static void applyThemedForeground(JComponent component) {
        AppearanceManager.addThemeListener(component, appearanceManagerEvent -> {
            applyForegroundColor(appearanceManagerEvent);
        });
    }

    // Listener Method
    private static void applyBackgroundColors(ThemeEvent event) {
        JComponent component = event.getComponent();
        // Get a reference color
        JTextArea textArea = new JTextArea();
        // A fresh JTextArea picks up the look and feel's current defaults, so one is created on
        // each theme event.
        component.setBackground(ThemeColors.toThemeColor(textArea.getBackground()));
        component.setForeground(ThemeColors.toThemeColor(textArea.getForeground()));
    }

    // Listener Method
    private static void applyForegroundColor(ThemeEvent event) {
        // Get a reference color
        JTextArea textArea = new JTextArea();
        event.getComponent().setForeground(ThemeColors.toThemeColor(textArea.getForeground()));
    }

    /**
     * Utility method to retrieve a themed color, using the Aqua color map when available.
     *
     * @param component   The component to get the color for (can be used for theme-specific colors).
     * @param colorKey    The key for the Aqua color map.
     * @param swingKey    The key for UIManager.getColor (used when no Aqua color map is available).
     * @return The appropriate Color object.
     */
    public static Color getAppearanceColor(JComponent component, String colorKey, String swingKey) {
        Map<String, Color> colorMap = getAquaColorMap(component);
        if (colorMap != null) {
            // When an Aqua color map exists, a missing colorKey yields null; swingKey is not
            // consulted.
            return colorMap.get(colorKey);
        }
        return UIManager.getColor(swingKey);
    }

    /**
     * Gets the Vaqua theme colors of the component's appearance, or null if
     * they are not available.
     */
    private static Map<String, Color> getAquaColorMap(JComponent component) {
        if (UIUtils.isMacAqua()) {
            Object appearance = component.getClientProperty("Aqua.appearance");
            if (appearance != null) {
                try {
                    Method getColorsM = appearance.getClass().getMethod("getColors");
                    Object colorsO = getColorsM.invoke(appearance);
                    if (colorsO instanceof Map<?, ?>) {
                        // Unchecked cast; the key and value types are not verified.
                        return (Map<String, Color>)colorsO;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Gets a separator color for light or dark mode.
     *
     * @return the separator color
     */
    public static Color getSeparatorColor() {
        if (UIUtils.isMacAqua()) {
            // If the fresh JSplitPane carries no appearance property, this resolves to UIManager's
            // "SplitPane.background".
            return getAppearanceColor(new JSplitPane(), "separator", "SplitPane.background");
        } else {
            return UIManager.getColor("SplitPane.darkShadow");
        }
    }
}
