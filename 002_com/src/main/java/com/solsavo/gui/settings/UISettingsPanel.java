/*
 * Settings panel for display preferences: font family and size, query-parameter highlight style
 * and a set of window and tray check boxes. The constructor loads every control from the
 * user-interface configuration and adds only the check boxes the platform supports; save writes
 * every control back, hidden ones included, and asks for a restart when the font choice changed.
 * Font size is stored as an Integer, or null for "Default", while the font name is stored as the
 * selected text.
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
import com.solsavo.windows.WindowsFeatures;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UISettingsPanel extends SettingsPanel {
   private final JComboBox<Comparable<?>> cFont;
   private final JComboBox<Comparable<?>> cFontSize;
   private final JComboBox<UserInterfaceConfiguration$QueryParamHighlightStyle> cQueryParamHighlight;
   final JCheckBox bShowTrayIcon = new JCheckBox(PlatformManager.isMac() ? "Show Charles icon in the menu bar" : "Show system tray icon");
   final JCheckBox bMinimiseToTray = new JCheckBox("Minimise to system tray");
   private final JCheckBox bShowMemoryUsage = new JCheckBox("Show memory usage");
   private final JCheckBox bEnableHotkeys = new JCheckBox("Enable global hotkeys");
   private final JCheckBox bAlwaysOnTop = new JCheckBox("Charles window always on top");
   private final JCheckBox bHighlightTreeChanges = new JCheckBox("Highlight changes in the Structure view");

   public UISettingsPanel() {
      super(BundleUtils.getString(Strings_.SETTINGS_UI_NAME));
      this.setHelp(BundleUtils.getString(Strings_.SETTINGS_UI_HELP));
      UserInterfaceConfiguration config = this.ctx.getConfiguration().getUiConfiguration();

      // Populate font combo boxes with available fonts
      String[] systemFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      List<String> systemFontsList = new ArrayList<String>(Arrays.asList(systemFonts));
      // Removing at index i shifts the next name into slot i, so i is stepped back to check it;
      // for example [".SystemA", ".SystemB", "Arial"] loses both hidden names before "Arial" is
      // reached.
      for (int i = 0; i < systemFontsList.size(); i++) {
         String font = systemFontsList.get(i);
         if (font.startsWith(".System")) {  // don't show hidden system fonts
            systemFontsList.remove(i);
            i--;
         }
      }
      systemFonts = systemFontsList.toArray(new String[systemFontsList.size()]);

      cFont = new JComboBox<>(systemFonts);
      cFont.insertItemAt("Default", 0);
      cFont.setSelectedIndex(0);
      // A stored name missing from the list leaves "Default" selected, since an uneditable
      // JComboBox ignores setSelectedItem for an item it does not contain.
      if (config.getFontName() != null)
         cFont.setSelectedItem(config.getFontName());

      // Populate font size combo boxes
      cFontSize = new JComboBox<>();
      cFontSize.addItem("Default");
      // Sizes 9 to 24 are added as Integer objects, giving 17 entries with "Default"; save tells a
      // size from "Default" by the Integer type.
      for (int i = 9; i <= 24; i++)
         cFontSize.addItem(i);
      if (config.getFontSize() != null)
         cFontSize.setSelectedItem(config.getFontSize());

      // Query param highlight style combo
      cQueryParamHighlight = new JComboBox<>(UserInterfaceConfiguration$QueryParamHighlightStyle.values());
      cQueryParamHighlight.setSelectedItem(config.getQueryParamHighlight());

      bShowTrayIcon.setSelected(config.isShowTrayIcon());
      bMinimiseToTray.setSelected(config.isMinimiseToTray());
      // Minimise to tray starts enabled only when the tray icon box is selected; the listener
      // registered next receives later changes of the tray icon box.
      bMinimiseToTray.setEnabled(bShowTrayIcon.isSelected());
      bShowTrayIcon.addChangeListener(new TrayIconStateListener(this));
      bShowMemoryUsage.setSelected(config.isShowMemoryUsage());
      bEnableHotkeys.setSelected(config.isEnableHotkeys());
      bAlwaysOnTop.setSelected(config.isAlwaysOnTop());
      bHighlightTreeChanges.setSelected(config.isHighlightTreeChanges());

      // Add form-style panel
      final JPanel formPanel = new JPanel(FormUtils.createInsetLayout());
      formPanel.add(new JLabel("Display font:"));
      formPanel.add(cFont);
      formPanel.add(new JLabel("Display font size:"));
      formPanel.add(cFontSize);
      formPanel.add(new JLabel("Highlight query params:"));
      formPanel.add(cQueryParamHighlight);
      FormUtils.applyFormStyle(formPanel);

      // Boxes whose feature is unavailable are never added, but they still hold the loaded values,
      // so save writes those values back unchanged.
      if (SystemTray.isSupported()) {
         formPanel.add(bShowTrayIcon, "skip");
         UIUtils.styleCheckBox(bShowTrayIcon);
      }
      if (WindowsFeatures.isAvailable()) {
         formPanel.add(bMinimiseToTray, "skip");
         formPanel.add(bEnableHotkeys, "skip");
         UIUtils.styleCheckBox(bMinimiseToTray);
         UIUtils.styleCheckBox(bEnableHotkeys);
      }
      if (CharlesContext.getJavaVersion() >= 15) {
         formPanel.add(bAlwaysOnTop, "skip");
         UIUtils.styleCheckBox(bAlwaysOnTop);
      }
      formPanel.add(bHighlightTreeChanges, "skip");
      formPanel.add(bShowMemoryUsage, "skip");
      UIUtils.styleCheckBox(bHighlightTreeChanges);
      UIUtils.styleCheckBox(bShowMemoryUsage);

      add(formPanel);
   }

   /**
    * Builds the panel and calls the inherited test method.
    */
   public static void main(String[] args) {
      new UISettingsPanel().test();
   }

   @Override
   public boolean save() {
      UserInterfaceConfiguration config = this.ctx.getConfiguration().getUiConfiguration();

      boolean showRestartNotice = false;

      // cFont always has a selection, since index 0 was selected in the constructor, so toString
      // is applied to a non-null item.
      String newFontName = cFont.getSelectedItem().toString();
      // A "Default" size selection yields null here, matching a stored null size; for example a
      // stored 12 with "Default" chosen compares 12 with null, so the restart notice is shown.
      Integer newFontSize = cFontSize.getSelectedItem() instanceof Integer ? (Integer)cFontSize.getSelectedItem() : null;
      // The restart notice appears only when font or size differs from the stored value; no stored
      // font counts as "Default".
      if (!valuesEqual(config.getFontName() == null ? "Default" : config.getFontName(), newFontName) || !valuesEqual(config.getFontSize(), newFontSize))
         showRestartNotice = true;
      // The stored values are replaced only after the comparison, which needs the old ones; from
      // here on "Default" is stored as the font name text.
      config.setFontName(newFontName);
      config.setFontSize(newFontSize);

      if (showRestartNotice)
         ctx.info("Display Font Changes", "Please restart Charles to complete the application of display font changes.");

      config.setQueryParamHighlight((UserInterfaceConfiguration$QueryParamHighlightStyle)cQueryParamHighlight.getSelectedItem());
      config.setShowTrayIcon(bShowTrayIcon.isSelected());
      config.setMinimiseToTray(bMinimiseToTray.isSelected());
      config.setShowMemoryUsage(bShowMemoryUsage.isSelected());
      config.setEnableHotkeys(bEnableHotkeys.isSelected());
      config.setAlwaysOnTop(bAlwaysOnTop.isSelected());
      config.setHighlightTreeChanges(bHighlightTreeChanges.isSelected());
      return true;
   }

   /**
    * Null-safe equality: two nulls are equal, a single null is not, otherwise equals decides; for
    * example (null, 12) gives false and (12, 12) gives true.
    */
   private static boolean valuesEqual(Object o1, Object o2) {
      return o1 == o2 || (o1 != null && o2 != null && o1.equals(o2));
   }
}
