/*
 * Settings page for appearance: display font and size, query-parameter highlighting, and tray,
 * hotkey, window and memory options. All of these are stored in the context's
 * UserInterfaceConfiguration. The constructor loads the stored values into the controls and adds
 * only the options the running platform supports. save writes every control back, including
 * controls that were never shown, and posts an info message when the font or size differs from
 * what was stored.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.config.UserInterfaceConfiguration$QueryParamHighlightStyle;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.windows.WindowsNativeLoader;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UISettingsPanel extends SettingsPanel {

	private final JComboBox<Comparable<?>> cFont;
	private final JComboBox<Comparable<?>> cFontSize;
	private final JComboBox<UserInterfaceConfiguration$QueryParamHighlightStyle> cQueryParamHighlight;

	/**
	 * The label wording differs on macOS, where it refers to the menu bar.
	 */
	final JCheckBox bShowTrayIcon = new JCheckBox(PlatformManager.isMac() ? "Show Charles icon in the menu bar" : "Show system tray icon");
	final JCheckBox bMinimiseToTray = new JCheckBox("Minimise to system tray");
	private final JCheckBox bShowMemoryUsage = new JCheckBox("Show memory usage");
	private final JCheckBox bEnableHotkeys = new JCheckBox("Enable global hotkeys");
	private final JCheckBox bAlwaysOnTop = new JCheckBox("Charles window always on top");
	private final JCheckBox bHighlightTreeChanges = new JCheckBox("Highlight changes in the Structure view");

	public UISettingsPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_UI_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_UI_HELP));
		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

		// Exclude the .System fonts
		final String[] fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// The names are copied into an ArrayList because the fixed-size Arrays.asList view does
		// not support iterator removal.
		List<String> families = new ArrayList<>(Arrays.asList(fontFamilyNames));
		for (Iterator<String> iterator = families.iterator(); iterator.hasNext();) {
			String family = iterator.next();
			if (family.startsWith(".System")) {
				iterator.remove();
			}
		}
		String[] fontNames = families.toArray(new String[families.size()]);

		cFont = new JComboBox<>(fontNames);
		// "Default" sits at index 0 and is selected first. It stays selected when no font is
		// stored, or when the stored name is not one of the listed families, since a non-editable
		// JComboBox ignores unknown items.
		cFont.insertItemAt("Default", 0);
		cFont.setSelectedIndex(0);
		if (config.getFont() != null) {
			cFont.setSelectedItem(config.getFont());
		}
		cFontSize = new JComboBox<>();
		cFontSize.addItem("Default");
		// Integer sizes from 9 to 24 follow the "Default" string, so the combo holds mixed types
		// and save separates them with instanceof. A stored size outside 9 to 24 leaves "Default"
		// selected.
		for (int i = 9; i <= 24; i++) {
			cFontSize.addItem(i);
		}
		if (config.getFontSize() != null) {
			cFontSize.setSelectedItem(config.getFontSize());
		}
		cQueryParamHighlight = new JComboBox<>(UserInterfaceConfiguration$QueryParamHighlightStyle.values());
		cQueryParamHighlight.setSelectedItem(config.getQueryParamHighlightStyle());
		bShowTrayIcon.setSelected(config.isShowTrayIcon());
		bMinimiseToTray.setSelected(config.isMinimiseToTray());
		// The minimise option starts enabled only if the tray icon box is ticked. A change
		// listener built with this panel is then added to the tray icon box.
		bMinimiseToTray.setEnabled(bShowTrayIcon.isSelected());
		bShowTrayIcon.addChangeListener(new TrayIconOptionListener(this));
		bShowMemoryUsage.setSelected(config.isShowMemoryUsage());
		bEnableHotkeys.setSelected(config.isEnableHotkeys());
		bAlwaysOnTop.setSelected(config.isAlwaysOnTop());
		bHighlightTreeChanges.setSelected(config.isHighlightTreeChanges());
		final JPanel pMain = new JPanel(FormUtils.createInsetLayout());
		pMain.add(new JLabel("Display font:"));
		pMain.add(cFont);
		pMain.add(new JLabel("Display font size:"));
		pMain.add(cFontSize);
		pMain.add(new JLabel("Highlight query params:"));
		pMain.add(cQueryParamHighlight);
		FormUtils.addSeparator(pMain);
		// The tray option appears only where SystemTray is supported.
		if (SystemTray.isSupported()) {
			pMain.add(bShowTrayIcon, "skip");
			UIUtils.styleCheckBox(bShowTrayIcon);
		}
		// The minimise and hotkey options appear only when the native Windows library is loaded.
		if (WindowsNativeLoader.isCharlesLibLoaded()) {
			pMain.add(bMinimiseToTray, "skip");
			pMain.add(bEnableHotkeys, "skip");
			UIUtils.styleCheckBox(bMinimiseToTray);
			UIUtils.styleCheckBox(bEnableHotkeys);
		}
		// The always-on-top option appears only when getJavaVersion returns 15 or more.
		if (CharlesContext.getJavaVersion() >= 15) {
			pMain.add(bAlwaysOnTop, "skip");
			UIUtils.styleCheckBox(bAlwaysOnTop);
		}
		pMain.add(bHighlightTreeChanges, "skip");
		pMain.add(bShowMemoryUsage, "skip");
		UIUtils.styleCheckBox(bHighlightTreeChanges);
		UIUtils.styleCheckBox(bShowMemoryUsage);
		add(pMain);
	}

	public static void main(String[] args) {
		new UISettingsPanel().test();
	}

	@Override
	public boolean save() {
		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		// Choosing "Default" stores the literal string "Default" as the font name. That is why the
		// change check treats a null stored font as "Default".
		String fontName = cFont.getSelectedItem().toString();
		// The "Default" size entry is not an Integer, so it becomes null.
		Integer fontSize = (Integer) (cFontSize.getSelectedItem() instanceof Integer ? cFontSize.getSelectedItem() : null);
		// The restart notice appears only when the font or its size differs from the stored value;
		// no stored font counts as "Default".
		boolean c = !equalsNullSafe(config.getFont() == null ? "Default" : config.getFont(), fontName) || !equalsNullSafe(config.getFontSize(), fontSize);
		config.setFont(fontName);
		config.setFontSize(fontSize);
		// Example: stored font null and size 12, with "Default" and 12 still selected, compare
		// equal on both counts, so c is false and no message is shown.
		if (c) {
			ctx.info("Display Font Changes", "Please restart Charles to complete the application of display font changes.");
		}
		config.setQueryParamHighlightStyle((UserInterfaceConfiguration$QueryParamHighlightStyle) cQueryParamHighlight.getSelectedItem());
		// Check boxes that were never added are still saved, and they keep the values loaded at
		// construction.
		config.setShowTrayIcon(bShowTrayIcon.isSelected());
		config.setMinimiseToTray(bMinimiseToTray.isSelected());
		config.setShowMemoryUsage(bShowMemoryUsage.isSelected());
		config.setEnableHotkeys(bEnableHotkeys.isSelected());
		config.setAlwaysOnTop(bAlwaysOnTop.isSelected());
		config.setHighlightTreeChanges(bHighlightTreeChanges.isSelected());
		return true;
	}

	/**
	 * True for the same reference, including both null. False when exactly one side is null.
	 * Otherwise the result of o1.equals(o2).
	 */
	private static boolean equalsNullSafe(Object o1, Object o2) {
		if (o1 != o2) {
			if (o1 == null || o2 == null) {
				return false;
			}
			if (!o1.equals(o2)) {
				return false;
			}
		}
		return true;
	}
}
