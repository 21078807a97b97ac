/*
 * Sets up the Swing look and feel and applies styling helpers. setLookAndFeel registers a theme
 * listener that picks Aqua on macOS and the light or dark flat theme elsewhere, copies that look
 * and feel's defaults into UIManager, and adds platform padding and button order. applyFont then
 * rewrites font, colour and border defaults in UIManager; components read those defaults when
 * their UI is updated. The remaining static helpers style single components through client
 * properties, borders and opacity, install undo/redo on text components, and run code on the event
 * thread.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.solsavo.gui.laf.MyFlatSplitPaneUI;
import com.solsavo.gui.lib.BottomLineBorder;
import com.solsavo.gui.lib.treetable.JTreeTable;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import lombok.extern.slf4j.Slf4j;

import net.miginfocom.layout.PlatformDefaults;

import com.xk72.util2.VersionNumber;

@Slf4j
public final class UIUtils {

    static {
        VersionNumber.currentJavaVersion();
    }

    /**
     * Read once when the class loads; applyFont uses it to decide whether the system-font swap
     * applies.
     */
    private static VersionNumber osVersion = VersionNumber.currentOsVersion();

    /**
     * The theme listener may rerun; applyFont is called after the listener is registered and again
     * whenever the listener swaps the look and feel.
     */
    public static void setLookAndFeel(final String fontFamily, final Integer fontSize) {
        ThemeUtils.registerThemeListener(null, s -> {
            final String laf;
            // macOS always uses Aqua, whatever the theme; only the other platforms switch on
            // isDarkTheme.
            if (PlatformManager.isMac()) {
                laf = "org.violetlib.aqua.AquaLookAndFeel";
            } else {
                laf = ThemeUtils.isDarkTheme() ? "com.formdev.flatlaf.FlatDarkLaf" : "com.formdev.flatlaf.FlatLightLaf";
            }
            // When the theme listener runs again with the same look and feel, this block is
            // skipped, and only the component-tree refresh below runs.
            if (!laf.equals(UIManager.getLookAndFeel().getClass().getName())) {
                System.setProperty("Quaqua.showNonEditableCaret", "false");
                try {
                    try {
                        UIManager.setLookAndFeel(laf);
                    } catch (ClassNotFoundException ex) {
                        log.warn("Look and feel was not found: {}", laf, ex);
                        // Only a missing class falls back to the system look and feel. Any other
                        // failure is logged by the outer catch, and the code goes on with whatever
                        // look and feel is current.
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }

                    // Initialize the defaults
                    final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                    // Copies the look and feel's defaults into the UIManager defaults table,
                    // overwriting any matching keys that were set earlier.
                    UIManager.getDefaults().putAll(defaults);
                } catch (final Exception ex) {
                    log.warn("Failed to set look and feel", ex);
                }

                if (log.isTraceEnabled()) {
                    log.trace("Current UIDefaults: ");
                    for (final Object key : UIManager.getDefaults().keySet()) {
                        log.trace(String.valueOf(key));
                    }
                }

                // Apply fixes etc
                if (PlatformManager.isMac()) {
                    if (isMacAqua()) {
                        log.info("Preparing macOS look and feel");

                        PlatformDefaults.setDefaultVisualPadding(
                                "TextField." + PlatformDefaults.VISUAL_PADDING_PROPERTY,
                                new int[]{0, 0, 0, 0});
                        PlatformDefaults.setDefaultVisualPadding(
                                "ComboBox." + PlatformDefaults.VISUAL_PADDING_PROPERTY,
                                new int[]{0, 0, 0, 0});
                        PlatformDefaults.setDefaultVisualPadding(
                                "ComboBox.editable." + PlatformDefaults.VISUAL_PADDING_PROPERTY,
                                new int[]{0, 0, 0, 0});
                        PlatformDefaults.setDefaultVisualPadding("CheckBox." + PlatformDefaults.VISUAL_PADDING_PROPERTY,
                                new int[]{0, 0, 0, 0});
                    } else {
                        log.warn("Unsupported macOS look and feel: {}",
                                UIManager.getLookAndFeel().getClass().getName());
                    }
                    PlatformDefaults.setDefaultVisualPadding("TabbedPane." + PlatformDefaults.VISUAL_PADDING_PROPERTY,
                            new int[]{0, 0, 0, 0});

                    // Sets the order that MigLayout gives tagged buttons, such as the ok, cancel
                    // and left tags used in Dialogs.
                    PlatformDefaults.setButtonOrder("L_he+U+NYBXCOA_IR");
                } else if (isFlatLaf()) {
                    log.info("Preparing flat look and feel");
                    UIManager.put("TabbedPane.tabHeight", 28);
                } else {
                    log.warn("Unsupported look and feel: {}", UIManager.getLookAndFeel().getClass().getName());
                }

                // The putAll above replaced the font and border keys, so set them again.
                applyFont(fontFamily, fontSize);
            }

            // Every open frame is refreshed, so existing components pick up the new defaults.
            for (final Frame frame : Frame.getFrames()) {
                SwingUtilities.updateComponentTreeUI(frame);
            }
        });
        applyFont(fontFamily, fontSize);
    }

    /**
     * A named family other than "Default" is applied only to TextPane and EditorPane, taking its
     * style and size from TextArea.font. For example, with fontSize null and TextArea.font at 13
     * pt, both keys get the family at 13 pt. With no TextArea font, they use plain 11 pt. A null
     * or "Default" family gives TextArea, TextPane and EditorPane the Label font's face in plain
     * style.
     */
    public static void applyFont(final String family, final Integer fontSize) {
        if (family != null && !family.equals("Default")) {
            final Font existingFont = UIManager.getDefaults().getFont("TextArea.font");
            if (existingFont != null) {
                final int size = fontSize != null ? fontSize : existingFont.getSize();
                UIManager.put("TextPane.font", new FontUIResource(family, existingFont.getStyle(), size));
                UIManager.put("EditorPane.font", new FontUIResource(family, existingFont.getStyle(), size));
            } else {
                final int size = fontSize != null ? fontSize : 11;
                UIManager.put("TextPane.font", new FontUIResource(family, Font.PLAIN, size));
                UIManager.put("EditorPane.font", new FontUIResource(family, Font.PLAIN, size));
            }
        } else {
            final Font defaultFont = UIManager.getDefaults().getFont("Label.font");
            final int size = fontSize != null ? fontSize : defaultFont.getSize();
            final FontUIResource monoFont = new FontUIResource(defaultFont.getName(), Font.PLAIN, size);
            UIManager.put("TextArea.font", monoFont);
            UIManager.put("TextPane.font", monoFont);
            UIManager.put("EditorPane.font", monoFont);
        }

        if (isMacAqua()) {
            if (osVersion.isAtLeast("10.11")) {
                // Replace Helvetica Neue with the system font
                useSystemFonts();
            }

            // These three keys get the same grey, RGB 39,39,39.
            UIManager.put("Table.foreground", new ColorUIResource(39, 39, 39));
            UIManager.put("TableHeader.foreground", new ColorUIResource(39, 39, 39));
            UIManager.put("Tree.foreground", new ColorUIResource(39, 39, 39));

            // Bold
            UIManager.put("FramesTabbedPane.font", new FontUIResource(".System.11", Font.BOLD, 11));

            // System font for close button "x"
            UIManager.put("FramesTabbedPane.closeFont", new FontUIResource(".System.14", Font.PLAIN, 14));
        } else {
            // Outside Aqua, the tab font is copied so that FramesTabbedPane follows the current
            // theme's tab font.
            final Font font = UIManager.getFont("TabbedPane.font");
            UIManager.put("FramesTabbedPane.font", new FontUIResource(font));
            UIManager.put("FramesTabbedPane.closeFont", new FontUIResource(font));
        }

        // Default to an empty border when none is set
        setEmptyBorderIfAbsent("TableHeader.cellBorder", "Table.cellNoFocusBorder");

        // Giving the focus borders the same insets as the no-focus border keeps cell text from
        // shifting when focus moves between cells.
        setEmptyBorderFrom("Table.cellNoFocusBorder", "Table.focusCellHighlightBorder");
        setEmptyBorderFrom("Table.cellNoFocusBorder", "Table.focusSelectedCellHighlightBorder");

        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.TRUE);
    }

    private static void useSystemFonts() {
        // The key set is copied because replaceHelveticaFont writes into the same defaults table
        // while the loop runs.
        for (final Object key : new HashSet<Object>(UIManager.getDefaults().keySet())) {
            if (key instanceof String && (((String)key).endsWith("font") || ((String)key).endsWith("Font"))) {
                replaceHelveticaFont((String) key);
            }
        }
    }

    private static void replaceHelveticaFont(final String key) {
        final Font font = UIManager.getFont(key);
        if ("Helvetica Neue".equals(font.getFamily())) {
            // The replacement is always plain, even when the old font was bold or italic.
            final FontUIResource newFont = new FontUIResource(".System." + font.getSize(), Font.PLAIN, font.getSize());
            // Java substitutes a different family for a font name it cannot find, so a mismatch
            // here means the system font is not available and the key is left unchanged.
            if (newFont.getFamily().equals(".System." + font.getSize())) {
                // Make sure the system font exists on this mac
                UIManager.getDefaults().put(key, newFont);
            }
        }
    }

    /**
     * Only fills dest when it has no border. The new empty border copies source's insets, with the
     * right inset capped at the left one; for example, insets (2,6,2,10) become (2,6,2,6).
     */
    private static void setEmptyBorderIfAbsent(final String source, final String dest) {
        final Border base = (Border) UIManager.getDefaults().get(dest);
        if (base == null) {
            final Border replacement = (Border) UIManager.getDefaults().get(source);
            if (replacement != null) {
                final Insets borderInsets = replacement.getBorderInsets(new JLabel());
                if (borderInsets.right > borderInsets.left) {
                    borderInsets.right = borderInsets.left;
                }

                UIManager.put(dest, new EmptyBorder(borderInsets));
            }
        }
    }

    /**
     * Overwrites dest unconditionally, but only when source has a border.
     */
    private static void setEmptyBorderFrom(final String source, final String dest) {
        final Border replacement = (Border) UIManager.getDefaults().get(source);
        if (replacement != null) {
            UIManager.put(dest, new EmptyBorder(replacement.getBorderInsets(new JLabel())));
        }
    }

    /**
     * Returns MigLayout inset strings: small logical-pixel insets under Aqua, and the platform
     * panel default elsewhere.
     */
    public static String getDefaultInsets() {
        if (isMacAqua()) {
            return "1lp 1lp 2lp 1lp";
        } else {
            return "panel";
        }
    }

    public static void styleTextComponent(final JTextComponent textComponent) {
        styleTextComponentWithFont(textComponent, false);
    }

    public static void styleTextComponentWithFont(final JTextComponent textComponent, final boolean useMonospaceFont) {
        final int tabSize = 4;
        // Sets the tab width to 4 through the document's "tabSize" property, which Swing's plain
        // text views read.
        textComponent.getDocument().putProperty("tabSize", tabSize);
        // A true flag uses MonospacedFonts.loadFont; false uses loadConfiguredFont. Both use the
        // "TextArea" key.
        if (useMonospaceFont) {
            textComponent.setFont(MonospacedFonts.loadFont("TextArea"));
        } else {
            textComponent.setFont(MonospacedFonts.loadConfiguredFont("TextArea"));
        }
        textComponent.setBorder(new EmptyBorder(new Insets(2, 5, 5, 5)));
        textComponent.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);

        if (UIUtils.isMacAqua()) {
            textComponent.setOpaque(true);
        }

        // Enable undo/redo
        installUndoSupport(textComponent);
    }

    public static void styleTextField(final JTextField textField) {
        installUndoSupport(textField);
    }

    /**
     * The UndoManager listens to the document in place at call time, so a document set later is
     * not tracked. It is also stored as a client property so that other code can reach it.
     */
    private static void installUndoSupport(final JTextComponent textField) {
        final UndoManager undoManager = new UndoManager();
        textField.putClientProperty("com.solsavo.UndoManager", undoManager);
        textField.getDocument().addUndoableEditListener(undoManager);

        // Bind undo/redo
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(undoShortcut, "undo");
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(redoShortcut, "redo");
        textField.addFocusListener(new UndoOnFocusListener(undoManager, textField));
        textField.getActionMap().put("undo", new UndoAction(undoManager));
        textField.getActionMap().put("redo", new RedoAction(undoManager));
    }

    /**
     * The menu shortcut mask is Command on macOS and Control elsewhere (and in the headless start,
     * where the toolkit has no menu shortcut and this class still serves runOnEventThread).
     */
    public static final KeyStroke undoShortcut =
            KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuShortcutMask());
    /**
     * For example, on Windows Ctrl+Z undoes and Ctrl+Y redoes, while on macOS Shift+Command+Z
     * redoes.
     */
    public static final KeyStroke redoShortcut = PlatformManager.isMac() ?
            KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuShortcutMask() | KeyEvent.SHIFT_DOWN_MASK) :
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuShortcutMask());

    private static int menuShortcutMask() {
        // CTRL_DOWN_MASK is used when headless, because the toolkit then has no menu shortcut key.
        return GraphicsEnvironment.isHeadless() ? KeyEvent.CTRL_DOWN_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    public static boolean isMacAqua() {
        // Compares exact class names, so a subclass of the look and feel does not count as a
        // match.
        return "org.violetlib.aqua.AquaLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName());
    }

    public static boolean isFlatLaf() {
        return ("com.formdev.flatlaf.FlatLightLaf".equals(UIManager.getLookAndFeel().getClass().getName()) ||
                "com.formdev.flatlaf.FlatDarkLaf".equals(UIManager.getLookAndFeel().getClass().getName()));
    }

    /**
     * Execute the given runnable in the AWT event dispatch thread
     *
     * @param runnable the code to run
     */
    public static void runOnEventThread(final Runnable runnable) {
        // Runs the code inline on the event thread, because invokeAndWait cannot be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (final InterruptedException e) {
                throw new RuntimeException(e);
            } catch (final InvocationTargetException e) {
                // This wraps the exception thrown by the runnable itself, so the caller sees it as
                // the cause's cause.
                throw new RuntimeException(e);
            }
        }
    }

    public static Rectangle addTitleBarHeight(final Rectangle frameBounds) {
        if (isMacAqua()) {
            // Under Aqua, 22 pixels are added to the height, so 800x600 becomes 800x622. Otherwise
            // the same Rectangle instance is returned.
            return new Rectangle(frameBounds.x, frameBounds.y, frameBounds.width, frameBounds.height + 22);
        } else {
            return frameBounds;
        }
    }

    public static void enableFillViewport(final JTable table) {
        table.setFillsViewportHeight(true);
    }

    /**
     * Aqua draws its own group box from the client properties; other look and feels get a titled
     * line border.
     */
    public static void setGroupBoxTitle(final JPanel panel, final String title) {
        if (isMacAqua()) {
            panel.putClientProperty("JPanel.style", "groupBox");
            panel.putClientProperty("Aqua.groupBoxTitle", title);
        } else {
            panel.setBorder(new TitledBorder(title));
        }
    }

    public static void makeTabbedPaneTransparent(final JTabbedPane tabbedPane) {
        tabbedPane.setOpaque(false);
    }

    /**
     * Makes the tab panes look all content-ish
     */
    public static void styleTabbedPane(final JTabbedPane tabbedPane) {
        tabbedPane.putClientProperty("ScopeBar.tabStyle", "attached");

        makeTabbedPaneTransparent(tabbedPane);

        // These client properties are only stored on the pane; look and feels that do not read
        // them ignore them.
        tabbedPane.putClientProperty("Quaqua.Component.visualMargin", new Insets(-2, -2, 6, -2));
        tabbedPane.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
    }

    public static void makeScrollPaneTransparent(final JScrollPane scrollPane) {
        // Remove the border
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        // The viewport paints its own background, so it needs to be made transparent as well as
        // the scroll pane.
        scrollPane.getViewport().setOpaque(false);
    }

    public static void styleSplitPane(final JSplitPane splitPane) {
        if (isMacAqua()) {
            splitPane.putClientProperty("JSplitPane.style", "thin");

            splitPane.setOpaque(false);

        } else {
            splitPane.setDividerSize(1);

            splitPane.setOpaque(false);
            splitPane.setBorder(BorderFactory.createEmptyBorder());

            if (isFlatLaf()) {
                // The custom UI is installed directly on the split pane. The theme listener resets
                // the divider colour and the FlatLaf style each time it runs, so the divider
                // follows theme changes.
                final MyFlatSplitPaneUI myFlatSplitPaneUI = (MyFlatSplitPaneUI) MyFlatSplitPaneUI.createUI(splitPane);
                myFlatSplitPaneUI.installUI(splitPane);

                ThemeUtils.registerThemeListener(splitPane, s -> {
                    myFlatSplitPaneUI.setDividerColor(ThemeUtils.getSeparatorColor());
                    splitPane.putClientProperty("FlatLaf.style", "dividerSize: 1; style: plain");
                });
            }
        }
    }

    public static void makeTabbedPaneOpaqueOff(final JTabbedPane tabbedPane) {
        tabbedPane.setOpaque(false);
    }

    public static void applyDesktopHints(final Graphics2D g2d) {
        // The hints map contains the desktop's text antialiasing settings; each entry is copied
        // onto the graphics context.
        final Map<RenderingHints.Key, Object> desktopHints = getDesktopHints();
        // Without the desktop property (an X server with no desktop settings) Java's defaults stay.
        if (desktopHints == null) {
            return;
        }
        for (final RenderingHints.Key key : desktopHints.keySet()) {
            g2d.setRenderingHint(key, desktopHints.get(key));
        }
    }

    public static Map<RenderingHints.Key, Object> getDesktopHints() {
        // Unchecked cast of the toolkit's "awt.font.desktophints" property; it returns null when
        // the property is absent.
        return (Map<RenderingHints.Key, Object>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
    }

    public static void styleTree(final JTree jTree) {
        styleTreeWithOptions(jTree, EnumSet.noneOf(TreeOptions.class));
    }

    /**
     * The row height never shrinks: it becomes the larger of the current height and the font
     * height plus 6. For example, a 16-pixel row and a 14-pixel font give 20.
     */
    private static void styleTreeWithOptions(final JTree jTree, final EnumSet<TreeOptions> options) {
        if (options.contains(TreeOptions.CustomFont)) {
            final Font font = MonospacedFonts.loadConfiguredFont(
                    options.contains(TreeOptions.ContentTextSize) ? "TextArea" : "Tree");
            jTree.setFont(font);
            // Must do this after setting the font
            jTree.setRowHeight(
                    Math.max(jTree.getRowHeight(), MonospacedFonts.getFontHeight(jTree, font) + 6));
        } else {
            jTree.setRowHeight(
                    Math.max(jTree.getRowHeight(), MonospacedFonts.getFontHeight(jTree, jTree.getFont()) + 6));
        }

        if (!options.contains(TreeOptions.NotInset)) {
            jTree.putClientProperty("JTree.viewStyle", "inset");
        }

        // Transparent as well
        jTree.setOpaque(false);
    }

    public static void styleTreeTable(final JTreeTable treeTable) {
        styleTreeTableWithOptions(treeTable, EnumSet.noneOf(TreeOptions.class));
    }

    public static void styleTreeTableWithOptions(final JTreeTable treeTable, final EnumSet<TreeOptions> options) {
        // The options are cloned so the caller's set is not changed. NotInset is forced for the
        // inner tree because the table itself gets the inset style below.
        final EnumSet<TreeOptions> adjOptions = options.clone();
        adjOptions.add(TreeOptions.NotInset);

        styleTreeWithOptions(treeTable.getTree(), adjOptions);

        treeTable.putClientProperty("JTable.viewStyle", "inset");
    }

    public static void noOpPlaceholder() {
        final Boolean b = Boolean.TRUE;
    }

    public static void emptyHook() {
    }

    /**
     * Returns true if the window containing the given component is focused
     *
     * @param displayComponent the component displayed inside the window...
     */
    public static boolean isWindowActive(final JComponent displayComponent) {
        // A null component counts as active.
        if (displayComponent == null) {
            return true;
        }
        final Object property = displayComponent.getClientProperty("Frame.active");
        // Only an explicit Boolean.FALSE in "Frame.active" counts as inactive; a missing property
        // counts as active.
        if (Boolean.FALSE.equals(property)) {
            return false;
        } else {
            return true;
        }
    }

    public static void emptyInit() {
    }

    public static void styleToolBar(final JToolBar toolBar) {
        toolBar.putClientProperty("Quaqua.ToolBar.style", "title");
        if (isFlatLaf()) {
            // Under FlatLaf, the listener rebuilds the bottom border in the current separator
            // colour, so it follows theme changes.
            ThemeUtils.registerThemeListener(toolBar, s -> {
                toolBar.setBorder(new BottomLineBorder(ThemeUtils.getSeparatorColor(), 1, 2));
            });
        }
    }

    public static void emptySetup() {
    }

    public static void styleCheckBox(final JCheckBox checkBox) {
        // Only Aqua checkboxes are changed; other look and feels keep their defaults.
        if (isMacAqua()) {
            checkBox.setOpaque(false);

            ThemeUtils.enableThemeForeground(checkBox);
        }
    }

    /**
     * Options for tree-like controls
     */
    public enum TreeOptions {
        /**
         * Use the configured font; otherwise the tree keeps its own font
         */
        CustomFont,

        /**
         * don't inset this tree (by default trees ARE inset)
         */
        NotInset,

        /**
         * use the text area font setting instead of the tree one
         * (only matters in conjunction with CustomFont)
         */
        ContentTextSize,

    }
}
