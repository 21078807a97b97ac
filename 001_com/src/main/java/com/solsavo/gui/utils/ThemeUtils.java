/*
 * On macOS, listeners are attached to each component's Aqua.appearance property changes. Elsewhere
 * they are kept in two parallel static lists, and a single OS theme detector callback, registered
 * on first use, replays each change to every entry on the Swing event thread. A hierarchy listener
 * drops an entry while its component is not displayable and restores it when the component becomes
 * displayable again. Dark checks and colors read the Aqua appearance reflectively and fall back to
 * the OS detector or UIManager.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.jthemedetecor.OsThemeDetector;

import java.awt.Color;
import java.awt.event.HierarchyEvent;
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

/**
 * Tracks the light/dark appearance and notifies listeners when it changes.
 */
public final class ThemeUtils {

	/**
	 * Parallel to themedComponents: index i of both lists forms one registration, so the two lists
	 * must always be added to and removed from together.
	 */
	private static final List<ThemeChangeListener> themeListeners = new ArrayList<>();
	private static final List<JComponent> themedComponents = new ArrayList<>();
	/**
	 * Set on the first non-macOS registration so the OS detector receives only one callback.
	 */
	private static boolean registered = false;

	public static void registerThemeListener(final JComponent component, final ThemeChangeListener listener) {
		// Fires once with the current appearance before subscribing, so the caller's initial state
		// is applied straight away.
		listener.themeChanged(new ThemeChangeEvent(component, isDarkAppearance(component)));
		addThemeListener(component, listener);
	}

	public static void addThemeListener(final @Nullable JComponent component, final ThemeChangeListener listener) {
		if(PlatformManager.isMac()) {
			if(component != null) {
				component.addPropertyChangeListener("Aqua.appearance", e -> {
					listener.themeChanged(new ThemeChangeEvent(
						(JComponent)e.getSource(), ((AquaAppearance)e.getNewValue()).isDark()
					));
				});
			}
		}else{
			themeListeners.add(listener);
			// A null component is stored as well; it never gets a hierarchy listener, so its entry
			// is never removed.
			themedComponents.add(component);
			// The entry is dropped while the component is not displayable and restored when it
			// becomes displayable again.
			if(component != null) {
				component.addHierarchyListener(e -> {
					if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
						final int index = indexOfThemeListener(component, listener);
						if(!component.isDisplayable()) {
							if(index >= 0) {
								themeListeners.remove(index);
								themedComponents.remove(index);
							}
						}else if(index < 0) {
							themeListeners.add(listener);
							themedComponents.add(component);
							listener.themeChanged(new ThemeChangeEvent(component, isDarkAppearance(component)));
						}
					}
				});
			}
			if(!registered) {
				registered = true;
				OsThemeDetector.getDetector().registerListener(isDarkTheme -> {
					// Delivery is posted to the Swing event thread. The lists are copied first, so
					// listeners that add or remove entries during the loop do not disturb the
					// iteration.
					SwingUtilities.invokeLater(() -> {
						final List<ThemeChangeListener> listeners = new ArrayList<>(themeListeners);
						final List<JComponent> components = new ArrayList<>(themedComponents);
						int i = 0;
						for(int n = listeners.size(); i < n; ++i) {
							listeners.get(i).themeChanged(
								new ThemeChangeEvent(components.get(i), isDarkTheme));
						}
					});
				});
			}
		}
	}

	private static int indexOfThemeListener(final JComponent component, final ThemeChangeListener listener) {
		for(int i = 0; i < themeListeners.size(); ++i) {
			// Matches both entries by identity, so the same listener registered for two components
			// is tracked as two separate entries.
			if(themedComponents.get(i) == component && themeListeners.get(i) == listener) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isDarkTheme() {
		if(PlatformManager.isMac()) {
			return Boolean.TRUE.equals(AppearanceSupport.isEffectiveAppearanceDark());
		}
		return OsThemeDetector.getDetector().isDark();
	}

	public static boolean isDarkAppearance(JComponent component) {
		if(UIUtils.isMacAqua()) {
			final Object aquaAppearance = component.getClientProperty("Aqua.appearance");
			if(aquaAppearance != null) {
				try {
					// Called reflectively; any failure, such as a missing isDark method, counts as
					// light.
					return Boolean.TRUE.equals(aquaAppearance.getClass().getMethod("isDark").invoke(aquaAppearance));
				}catch(Exception e) {
					return false;
				}
			}else{
				return false;
			}
		}else{
			return isDarkTheme();
		}
	}

	public static void enableThemeBackground(JComponent component) {
		component.setOpaque(true);
		registerThemeListener(component, ThemeUtils::applyBackgroundTheme);
	}

	public static void enableThemeForeground(JComponent component) {
		registerThemeListener(component, ThemeUtils::applyForegroundTheme);
	}

	private static void applyBackgroundTheme(ThemeChangeEvent event) {
		final JComponent c = event.getComponent();
		// A fresh JTextArea supplies the current look and feel's text colors, which are then
		// mapped through ThemeColors.
		final JTextArea tmpTextArea = new JTextArea();
		c.setBackground(ThemeColors.toThemeColor(tmpTextArea.getBackground()));
		c.setForeground(ThemeColors.toThemeColor(tmpTextArea.getForeground()));
	}

	private static void applyForegroundTheme(ThemeChangeEvent event) {
		final JComponent c = event.getComponent();
		final JTextArea tmpTextArea = new JTextArea();
		c.setForeground(ThemeColors.toThemeColor(tmpTextArea.getForeground()));
	}

	public static Color getThemeColor(JComponent component, String aquaColor, String defaultLafColor) {
		final Map<String,Color> aquaColors = getAquaColors(component);
		// Under Aqua a missing key yields null and does not fall back to the UIManager key.
		return aquaColors != null? aquaColors.get(aquaColor) : UIManager.getColor(defaultLafColor);
	}

	@SuppressWarnings("unchecked") private static Map<String,Color> getAquaColors(JComponent component) {
		if(UIUtils.isMacAqua()) {
			final Object aquaAppearance = component.getClientProperty("Aqua.appearance");
			if(aquaAppearance != null) {
				try {
					final Object colors = aquaAppearance.getClass().getMethod("getColors").invoke(aquaAppearance);
					return colors instanceof Map? (Map<String,Color>)colors : null;
				}catch(Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	public static Color getSeparatorColor() {
		if(UIUtils.isMacAqua()) {
			// A throwaway split pane is used for the Aqua color lookup; with no Aqua colors the
			// lookup falls back to SplitPane.background.
			return getThemeColor(new JSplitPane(), "separator", "SplitPane.background");
		}else{
			return UIManager.getColor("SplitPane.darkShadow");
		}
	}
}
