/*
 * Builds a form of display and window options from the user-interface configuration. The
 * constructor fills the font, font-size and highlight combo boxes and the checkboxes from the
 * stored values, and save writes every control back into the same live configuration. Some
 * checkboxes are added only when the platform supports them, yet save still writes their values,
 * which then stay as loaded. A changed font or size triggers a restart notice.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.windows.WindowsManager;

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

@SuppressWarnings("serial")
public class UISettingsPanel extends SettingsPanel {
	/**
	 * Typed Comparable<?> because each list mixes the "Default" string with font-name strings or
	 * Integer sizes.
	 */
	private final JComboBox<Comparable<?>> cFont, cFontSize;
	private final JComboBox<UserInterfaceConfiguration.QueryParamHighlightStyle> cQueryParamHighlight = new JComboBox<>(UserInterfaceConfiguration.QueryParamHighlightStyle.values());
	final JCheckBox bShowTrayIcon = new JCheckBox(PlatformManager.isMac() ? "Show Charles icon in the menu bar" : "Show system tray icon");
	final JCheckBox bMinimiseToTray = new JCheckBox("Minimise to system tray");
	private final JCheckBox bShowMemoryUsage = new JCheckBox("Show memory usage");
	private final JCheckBox bEnableHotkeys = new JCheckBox("Enable global hotkeys");
	private final JCheckBox bAlwaysOnTop = new JCheckBox("Charles window always on top");
	private final JCheckBox bHighlightTreeChanges = new JCheckBox("Highlight changes in the Structure view");

	/**
	 * Creates a new UISettingsPanel.
	 */
	public UISettingsPanel() {
		// Create new SettingPanel.
		super(BundleUtils.getString(Strings_.SETTINGS_UI_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_UI_HELP));

		UserInterfaceConfiguration uiConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// Copied into an ArrayList because the fixed-size list from Arrays.asList does not support
		// remove; the iterator's remove avoids ConcurrentModificationException.
		List<String> _fonts = new ArrayList<String>(Arrays.asList(fonts));
		Iterator<String> it = _fonts.iterator();
		while(it.hasNext()) {
			// Leave out hidden system fonts.
			if(it.next().startsWith(".System")) {
				it.remove();
			}
		}

		fonts = _fonts.toArray(new String[_fonts.size()]);

		cFont = new JComboBox<Comparable<?>>(fonts);
		// "Default" sits at index 0 and is selected first; if the stored font is not in the list,
		// setSelectedItem on this non-editable box leaves "Default" selected.
		cFont.insertItemAt("Default", 0);
		cFont.setSelectedIndex(0);
		if (uiConfiguration.getDisplayFont() != null)
			cFont.setSelectedItem(uiConfiguration.getDisplayFont());

		cFontSize = new JComboBox<Comparable<?>>();
		cFontSize.addItem("Default");
		// Sizes 9 to 24 inclusive, as Integer entries, so a stored Integer size is selected by
		// equals.
		for (int i = 9; i <= 24; i++)
			cFontSize.addItem(i);
		if (uiConfiguration.getDisplayFontSize() != null)
			cFontSize.setSelectedItem(uiConfiguration.getDisplayFontSize());

		cQueryParamHighlight.setSelectedItem(uiConfiguration.getQueryParamHighlight());
		bShowTrayIcon.setSelected(uiConfiguration.isShowTrayIcon());
		bMinimiseToTray.setSelected(uiConfiguration.isMinimiseToTray());
		// Minimise-to-tray is usable only while the tray icon is ticked; the listener attached
		// next receives this panel for later changes.
		bMinimiseToTray.setEnabled(bShowTrayIcon.isSelected());
		bShowTrayIcon.addChangeListener(new MinimiseToTrayToggleListener(this));
		bShowMemoryUsage.setSelected(uiConfiguration.isShowMemoryUsage());
		bEnableHotkeys.setSelected(uiConfiguration.isEnableHotkeys());
		bAlwaysOnTop.setSelected(uiConfiguration.isAlwaysOnTop());
		bHighlightTreeChanges.setSelected(uiConfiguration.isHighlightTreeChanges());


		// Create our panel.
		JPanel panel = new JPanel(FormUtils.createCenteredLayout());

		// Add fields.
		panel.add(new JLabel("Display font:"));
		panel.add(cFont);
		panel.add(new JLabel("Display font size:"));
		panel.add(cFontSize);
		panel.add(new JLabel("Highlight query params:"));
		panel.add(cQueryParamHighlight);

		/* Add separator. */
		FormUtils.addSeparator(panel);

		// Checkboxes left off the form on an unsupported platform still hold their loaded values
		// for save.
		if(SystemTray.isSupported()) {
			panel.add(bShowTrayIcon, "skip");
			UIUtils.styleCheckBox(bShowTrayIcon);
		}
		if(WindowsManager.isCharlesLoaded()) {
			panel.add(bMinimiseToTray, "skip");
			panel.add(bEnableHotkeys, "skip");
			UIUtils.styleCheckBox(bMinimiseToTray);
			UIUtils.styleCheckBox(bEnableHotkeys);
		}
		// Always-on-top is offered only when the reported Java version is 15 or higher.
		if(CharlesContext.getJavaVersion() >= 15) {
			panel.add(bAlwaysOnTop, "skip");
			UIUtils.styleCheckBox(bAlwaysOnTop);
		}
		panel.add(bHighlightTreeChanges, "skip");
		panel.add(bShowMemoryUsage, "skip");
		UIUtils.styleCheckBox(bHighlightTreeChanges);
		UIUtils.styleCheckBox(bShowMemoryUsage);

		// Add the panel.
		add(panel);

	}

	/**
	 * Opens this panel alone in a test dialog.
	 */
	public static void main(String[] args) {
		new UISettingsPanel().test();
	}

	@Override
	public boolean save() {
		UserInterfaceConfiguration uiConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

		String fontName = cFont.getSelectedItem().toString();
		// Selecting "Default" yields a String, so the size becomes null.
		Integer fontSize = (cFontSize.getSelectedItem() instanceof Integer) ? (Integer)cFontSize.getSelectedItem() : null;

		// Compared before the setters run; afterwards both sides would always be equal. No stored
		// font is the "Default" entry.
		boolean fontChanged = !objectsEqual(uiConfiguration.getDisplayFont() == null ? "Default" : uiConfiguration.getDisplayFont(), fontName) ||
				!objectsEqual(uiConfiguration.getDisplayFontSize(), fontSize);

		// The "Default" entry is stored as the literal name, which the null-as-Default comparison
		// also treats as unchanged next time. Example: stored size 12 with "Default" picked
		// compares 12 against null, so the notice appears.
		uiConfiguration.setDisplayFont(fontName);
		uiConfiguration.setDisplayFontSize(fontSize);
		// The notice goes out after the new values are set, and only when the font or size
		// differed.
		if (fontChanged)
			ctx.info("Display Font Changes", "Please restart Charles to complete the application of display font changes.");
		uiConfiguration.setQueryParamHighlight((UserInterfaceConfiguration.QueryParamHighlightStyle) cQueryParamHighlight.getSelectedItem());
		uiConfiguration.setShowTrayIcon(bShowTrayIcon.isSelected());
		uiConfiguration.setMinimiseToTray(bMinimiseToTray.isSelected());
		uiConfiguration.setShowMemoryUsage(bShowMemoryUsage.isSelected());
		uiConfiguration.setEnableHotkeys(bEnableHotkeys.isSelected());
		uiConfiguration.setAlwaysOnTop(bAlwaysOnTop.isSelected());
		uiConfiguration.setHighlightTreeChanges(bHighlightTreeChanges.isSelected());

		return true;
	}

	/**
	 * Null-safe equality like java.util.Objects.equals: two nulls are equal, one null is not,
	 * otherwise equals decides.
	 */
	private static boolean objectsEqual(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		if (o1 == null)
			return false;
		if (o2 == null)
			return false;
		if (!o1.equals(o2))
			return false;
		return true;
	}
}
