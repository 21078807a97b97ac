/*
 * Static helpers that install the Swing look and feel, adjust UIManager defaults and style
 * individual components. applyLookAndFeel registers a theme listener that picks Aqua on macOS or a
 * light or dark FlatLaf elsewhere, sets MigLayout padding, and refreshes every frame; it then
 * calls applyFont, which writes the text, editor and tab fonts and derives empty table cell
 * borders. The remaining helpers style trees, tree tables, split panes, toolbars, check boxes,
 * panels and scroll panes, mostly branching on isMacLookAndFeel or isFlatLookAndFeel. Some of them
 * register further theme listeners so colors follow theme switches. installUndoSupport wires a
 * per-component UndoManager to platform undo and redo keys.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.solsavo.gui.laf.MyFlatSplitPaneUI;
import com.solsavo.gui.lib.BottomLineBorder;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.io.Version;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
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

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class UIUtils {

    /**
     * Read once when the class loads; applyFont compares it with 10.11 before applying the font
     * fallbacks.
     */
    private static Version macVersion;

    static {
        Version.javaVersion();
        macVersion = Version.osVersion();
    }

    /**
     * The menu shortcut mask is Command on macOS and Control elsewhere, giving Cmd+Z or Ctrl+Z.
     */
    public static final KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    /**
     * Redo is Cmd+Shift+Z on macOS and Ctrl+Y on other platforms.
     */
    public static final KeyStroke redoKeyStroke = PlatformManager.isMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());

    /**
     * applyFont runs once, directly after registration and outside the listener, so later theme
     * switches change the look and feel but do not re-apply fonts.
     */
    public static void applyLookAndFeel(String fontName, Integer fontSize) {
        AppearanceManager.addThemeListener(null, e -> {
            String lookAndFeelName = PlatformManager.isMac() ? "org.violetlib.aqua.AquaLookAndFeel" : (AppearanceManager.isDarkTheme() ? "com.formdev.flatlaf.FlatDarkLaf" : "com.formdev.flatlaf.FlatLightLaf");
            // The look and feel is replaced only when its class name differs, so an event that
            // keeps the same class skips setup and just refreshes the frames.
            if (!lookAndFeelName.equals(UIManager.getLookAndFeel().getClass().getName())) {
                System.setProperty("Quaqua.showNonEditableCaret", "false");

                try {
                    try {
                        UIManager.setLookAndFeel(lookAndFeelName);
                    } catch (final ClassNotFoundException e2) {
                        // fallback to system-default LAF
                        log.warn("Look and feel was not found: {}", lookAndFeelName, e2);
                        // If the chosen class is missing, the platform's system look and feel is
                        // installed instead; any other failure reaches the outer catch and leaves
                        // the current look and feel in place.
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                    final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                    // Copying into UIManager's defaults overwrites entries of the same name put
                    // earlier, such as fonts from a previous applyFont call.
                    UIManager.getDefaults().putAll(defaults);
                } catch (final Exception e2) {
                    log.warn("Failed to set look and feel", e2);
                }

                // Lists every defaults key at trace level after a switch.
                if (log.isTraceEnabled()) {
                    log.trace("Current UIDefaults: ");
                    for (final Object o : UIManager.getDefaults().keySet()) {
                        log.trace(String.valueOf(o));
                    }
                }

                if (PlatformManager.isMac()) {
                    // Text field, combo box and check box padding is zeroed only when Aqua
                    // actually loaded; tab padding and button order are set on macOS whatever look
                    // and feel ended up installed.
                    if (isMacLookAndFeel()) {
                        log.info("Preparing macOS look and feel");
                        net.miginfocom.layout.PlatformDefaults.setDefaultVisualPadding("TextField."+net.miginfocom.layout.PlatformDefaults.VISUAL_PADDING_PROPERTY, new int[] { 0, 0, 0, 0} );
                        net.miginfocom.layout.PlatformDefaults.setDefaultVisualPadding("ComboBox."+net.miginfocom.layout.PlatformDefaults.VISUAL_PADDING_PROPERTY, new int[] { 0, 0, 0, 0} );
                        net.miginfocom.layout.PlatformDefaults.setDefaultVisualPadding("ComboBox.editable."+net.miginfocom.layout.PlatformDefaults.VISUAL_PADDING_PROPERTY, new int[] { 0, 0, 0, 0} );
                        net.miginfocom.layout.PlatformDefaults.setDefaultVisualPadding("CheckBox."+net.miginfocom.layout.PlatformDefaults.VISUAL_PADDING_PROPERTY, new int[] { 0, 0, 0, 0} );
                    } else {
                        log.warn("Unsupported macOS look and feel: {}", UIManager.getLookAndFeel().getClass().getName());
                    }
                    net.miginfocom.layout.PlatformDefaults.setDefaultVisualPadding("TabbedPane."+net.miginfocom.layout.PlatformDefaults.VISUAL_PADDING_PROPERTY, new int[] { 0, 0, 0, 0} );
                    net.miginfocom.layout.PlatformDefaults.setButtonOrder("L_he+U+NYBXCOA_IR");
                } else {
                    if (isFlatLookAndFeel()) {
                        log.info("Preparing flat look and feel");
                        // Tab height of 28 pixels is set only under FlatLaf.
                        UIManager.put("TabbedPane.tabHeight", 28);
                    } else {
                        log.warn("Unsupported look and feel: {}", UIManager.getLookAndFeel().getClass().getName());
                    }
                }

            }
            // Runs on every theme event, even without a look-and-feel change, so open windows pick
            // up the current defaults.
            for (final Frame frame : Frame.getFrames()) {
                SwingUtilities.updateComponentTreeUI(frame);
            }
        });
        applyFont(fontName, fontSize);
    }

    @SuppressWarnings({ "HardcodedFileSeparator" })
    public static void applyFont(String fontName, Integer fontSize) {
        if (fontName == null || fontName.equals("Default")) {
            final Font originalFont = UIManager.getDefaults().getFont("Label.font");
            int size = fontSize != null ? fontSize : originalFont.getSize();
            final FontUIResource font = new FontUIResource(originalFont.getName(), Font.PLAIN, size);
            UIManager.put("TextArea.font", font);
            UIManager.put("TextPane.font", font);
            UIManager.put("EditorPane.font", font);
        } else {
            final Font font = UIManager.getDefaults().getFont("TextArea.font");
            if (font != null) {
                int size = fontSize != null ? fontSize : font.getSize();
                UIManager.put("TextPane.font", new FontUIResource(fontName, font.getStyle(), size));
                UIManager.put("EditorPane.font", new FontUIResource(fontName, font.getStyle(), size));
            } else {
                int size = fontSize != null ? fontSize : 11;
                UIManager.put("TextPane.font", new FontUIResource(fontName, Font.PLAIN, size));
                UIManager.put("EditorPane.font", new FontUIResource(fontName, Font.PLAIN, size));
            }
        }

        if (UIUtils.isMacLookAndFeel()) {
            // The fallbacks apply only under Aqua on OS version 10.11 or later.
            if (macVersion.isAtLeast("10.11")) {
                applyFontFallbacks();
            }

            // Under Aqua, table, header and tree text use a dark grey of 39,39,39, and the frames
            // tab fonts use the system font at 11 bold and 14 plain.
            UIManager.put("Table.foreground", new ColorUIResource(39, 39, 39));
            UIManager.put("TableHeader.foreground", new ColorUIResource(39, 39, 39));
            UIManager.put("Tree.foreground", new ColorUIResource(39, 39, 39));
            UIManager.put("FramesTabbedPane.font", new FontUIResource(".System.11", Font.BOLD, 11));
            UIManager.put("FramesTabbedPane.closeFont", new FontUIResource(".System.14", Font.PLAIN, 14));
        } else {
            // Under other look and feels, both frames tab fonts copy the current TabbedPane font.
            final Font font = UIManager.getFont("TabbedPane.font");
            UIManager.put("FramesTabbedPane.font", new FontUIResource(font));
            UIManager.put("FramesTabbedPane.closeFont", new FontUIResource(font));
        }

        // For flat too
        UIUtils.setEmptyBorderIfAbsent("TableHeader.cellBorder", "Table.cellNoFocusBorder");

        // These read Table.cellNoFocusBorder, which the call above may have just derived from the
        // header cell border, so that call must come first; focused cells then get empty borders
        // with the same insets, so focus draws no outline and cell content stays put.
        UIUtils.copyEmptyBorder("Table.cellNoFocusBorder", "Table.focusCellHighlightBorder");
        UIUtils.copyEmptyBorder("Table.cellNoFocusBorder", "Table.focusSelectedCellHighlightBorder");

        // A click outside an open popup closes it without also reaching the component under the
        // pointer.
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.TRUE);
    }

    /**
     * The keys are copied into a new set first because useSystemFont writes into the same defaults
     * table being scanned.
     */
    private static void applyFontFallbacks() {
        // Replaces Helvetica Neue in every font default with the system font of the same size
        final HashSet<?> set = new HashSet<Object>(UIManager.getDefaults().keySet());
        for (final Object key : set) {
            if (!(key instanceof String)) {
                continue;
            }
            final String keyString = (String)key;
            // Matches keys such as 'Label.font' or 'TitledBorder.titleFont'; non-string keys are
            // skipped.
            if (keyString.endsWith("font") || keyString.endsWith("Font")) {
                UIUtils.useSystemFont((String)key);
            }
        }
    }

    @SuppressWarnings("LiteralAsArgToStringEquals")
    private static void useSystemFont(final String key) {
        final Font font = UIManager.getFont(key);
        //noinspection ConstantConditions
        if ("Helvetica Neue".equals(font.getFamily())) {
            // Example: Helvetica Neue at 13pt becomes '.System.13', plain, 13pt.
            final FontUIResource systemFont = new FontUIResource(".System."+font.getSize(), Font.PLAIN, font.getSize());
            // An unknown font name maps to a logical fallback family, so the replacement is stored
            // only when the name resolved to itself; otherwise the original font stays.
            if (systemFont.getFamily().equals(".System."+font.getSize())) {
                UIManager.getDefaults().put(key, systemFont);
            }
        }
    }

    /**
     * Fills key only when it has no border yet, building an empty border from source's insets with
     * the right inset capped at the left one; insets of top 2, left 4, bottom 2, right 8 become 2,
     * 4, 2, 4.
     */
    private static void setEmptyBorderIfAbsent(final String source, final String key) {
        Border b = (Border)UIManager.getDefaults().get(key);
        if (b == null) {
            b = (Border)UIManager.getDefaults().get(source);
            if (b != null) {
                // A throwaway JLabel serves as the component argument because getBorderInsets
                // requires one.
                final Insets ins = b.getBorderInsets(new JLabel());
                // Keep the right inset no wider than the left one
                if (ins.right > ins.left) {
                    ins.right = ins.left;
                }
                UIManager.put(key, new EmptyBorder(ins));
            }
        }
    }

    /**
     * Unlike setEmptyBorderIfAbsent, this always overwrites key and keeps all four insets; nothing
     * happens when source has no border.
     */
    private static void copyEmptyBorder(final String source, final String key) {
        Border b = (Border) UIManager.getDefaults().get(source);
        if (b != null) {
            final Insets ins = b.getBorderInsets(new JLabel());
            UIManager.put(key, new EmptyBorder(ins));
        }
    }

    public static String getLayoutConstraints() {
        // MigLayout insets of 1, 1, 2 and 1 logical pixels under Aqua, and the platform 'panel'
        // inset elsewhere.
        return UIUtils.isMacLookAndFeel() ? "1lp 1lp 2lp 1lp" : "panel";
    }

    public static void setupTextComponent(JTextComponent textComponent) {
        setupTextComponent(textComponent, false);
    }

    /**
     * Tab stops are four characters wide. bodyText only decides which MonospaceFonts lookup
     * supplies the font, and both look up the TextArea key.
     */
    public static void setupTextComponent(JTextComponent textComponent, boolean bodyText) {
        textComponent.getDocument().putProperty("tabSize", 4);
        if (bodyText) {
            textComponent.setFont(MonospaceFonts.monospaceFontFor("TextArea"));
        } else {
            textComponent.setFont(MonospaceFonts.fontForKey("TextArea"));
        }

        // Replaces any border the look and feel set: top 2, left 5, bottom 5, right 5.
        textComponent.setBorder(new EmptyBorder(new Insets(2,5,5,5)));

        textComponent.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);

        if (UIUtils.isMacLookAndFeel()) {
            textComponent.setOpaque(true);
        }

        installUndoSupport(textComponent);
    }

    public static void setupTextField(final JTextField textField) {
        installUndoSupport(textField);
    }

    /**
     * Each call creates a new UndoManager, keeps it as a client property, and binds the platform
     * undo and redo keystrokes to actions sharing it. Calling this twice on one component leaves
     * two managers listening to the same document, and only the latest one is bound to the keys.
     */
    private static void installUndoSupport(final JTextComponent textComponent) {
        final javax.swing.undo.UndoManager undoManager = new javax.swing.undo.UndoManager();
        textComponent.putClientProperty("com.solsavo.UndoManager", undoManager);

        textComponent.getDocument().addUndoableEditListener(undoManager);
        textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(undoKeyStroke, "undo");
        textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(redoKeyStroke, "redo");
        textComponent.addFocusListener(new UndoOnFocusGain(undoManager, textComponent));
        textComponent.getActionMap().put("undo", new UndoAction(undoManager));
        textComponent.getActionMap().put("redo", new RedoAction(undoManager));
    }

    public static boolean isMacLookAndFeel() {
        // Compares the exact class name, so a subclass of the Aqua look and feel does not count.
        return "org.violetlib.aqua.AquaLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName());
    }

    public static boolean isFlatLookAndFeel() {
        // True only for these two FlatLaf classes; any other FlatLaf theme or subclass gives
        // false.
        return "com.formdev.flatlaf.FlatLightLaf".equals(UIManager.getLookAndFeel().getClass().getName()) ||
               "com.formdev.flatlaf.FlatDarkLaf".equals(UIManager.getLookAndFeel().getClass().getName());
    }

    /**
     * Runs inline when already on the event thread, since invokeAndWait cannot be called from it;
     * otherwise blocks until the runnable has finished. Interruption or an exception thrown by the
     * runnable off the event thread comes back wrapped in RuntimeException, while one thrown
     * inline propagates as is.
     */
    public static void runOnEventThread(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (final InterruptedException e) {
                throw new RuntimeException(e);
            } catch (final InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Rectangle adjustRectangleHeight(final Rectangle rect) {
        // Under Aqua a new rectangle 22 taller is returned, so a height of 300 becomes 322;
        // elsewhere the same instance comes back.
        return isMacLookAndFeel() ? new Rectangle(rect.x, rect.y, rect.width, rect.height + 22) : rect;
    }

    @SuppressWarnings("HardcodedFileSeparator")
    public static void fillViewportHeight(final JTable table) {
        // The table paints its background over the whole viewport even when it has too few rows to
        // fill it.
        table.setFillsViewportHeight(true);
    }

    @SuppressWarnings("HardcodedFileSeparator")
    public static void setPanelTitle(JPanel panel, String title) {
        if (isMacLookAndFeel()) {
            // Aqua draws the title in a group box through client properties; other look and feels
            // get a titled border that replaces any existing one.
            panel.putClientProperty("JPanel.style", "groupBox");
            panel.putClientProperty("Aqua.groupBoxTitle", title);
        } else {
            panel.setBorder(new TitledBorder(title));
        }
    }

    public static void setTabbedPaneTransparent(JTabbedPane tabbedPane) {
        tabbedPane.setOpaque(false);
    }

    @SuppressWarnings("HardcodedFileSeparator")
    public static void styleAttachedTabbedPane(JTabbedPane tabbedPane) {
        tabbedPane.putClientProperty("ScopeBar.tabStyle", "attached");
        tabbedPane.setOpaque(false);
        // Client properties only a look and feel that reads them acts on: negative margins on
        // three sides and 6 at the bottom.
        tabbedPane.putClientProperty("Quaqua.Component.visualMargin", new Insets(-2,-2,6,-2));
        tabbedPane.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
    }

    public static void makeScrollPaneTransparent(JScrollPane scrollPane) {
        // Removes the border and makes both the pane and its viewport see-through, so the parent
        // background shows.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
    }

    public static void styleSplitPane(JSplitPane splitPane) {
        // Aqua gets its thin style; other look and feels get a 1-pixel divider and no border.
        if (isMacLookAndFeel()) {
            splitPane.putClientProperty("JSplitPane.style", "thin");
            splitPane.setOpaque(false);
        } else {
            splitPane.setDividerSize(1);
            splitPane.setOpaque(false);
            splitPane.setBorder(BorderFactory.createEmptyBorder());

            if (isFlatLookAndFeel()) {
                // A fresh MyFlatSplitPaneUI is installed on the split pane directly, and the theme
                // listener tied to this split pane reapplies the divider color and FlatLaf style
                // on each theme event.
                MyFlatSplitPaneUI splitPaneUI = (MyFlatSplitPaneUI) MyFlatSplitPaneUI.createUI(splitPane);
                splitPaneUI.installUI(splitPane);
                AppearanceManager.addThemeListener(splitPane, e -> {
                    splitPaneUI.setDividerColor(AppearanceManager.getSeparatorColor());
                    splitPane.putClientProperty("FlatLaf.style", "dividerSize: 1; style: plain");
                });
            }
        }
    }
    public static void setTabbedPaneTransparentFlat(JTabbedPane tabbedPane) {
        tabbedPane.setOpaque(false);
    }

    /**
     * Nothing happens when the toolkit publishes no desktop font hints, because getDesktopHints
     * then returns null.
     */
    public static void applyDesktopHints(final Graphics2D g) {
        // The outer loop body runs at most once. Every desktop text hint is copied onto g.
        for (Map<RenderingHints.Key, Object> hints = getDesktopHints(); hints != null; ) {
            for (Iterator<RenderingHints.Key> iterator = hints.keySet().iterator(); iterator.hasNext(); ) {
                RenderingHints.Key key = (RenderingHints.Key) iterator.next();
                g.setRenderingHint(key, hints.get(key));
            }
            return;
        }
    }

    /**
     * Reads the toolkit's 'awt.font.desktophints' property, which may be null; the cast to a hint
     * map is unchecked.
     */
    public static Map<RenderingHints.Key, Object> getDesktopHints() {
        //noinspection unchecked
        return (Map<RenderingHints.Key, Object>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
    }

    public static void noOp() {
        Boolean value = Boolean.TRUE;
    }

    public static void noOp2() {
    }

    /**
     * A null component, or a missing or non-Boolean 'Frame.active' property, counts as active;
     * only an explicit Boolean.FALSE gives false.
     */
    public static boolean isWindowActive(JComponent component) {
        if (component == null) {
            return true;
        }

        Object property = component.getClientProperty("Frame.active");

        if (Boolean.FALSE.equals(property)) {
            return false;
        }

        return true;
    }

    /**
     * With no options, the tree keeps its font and gets the inset view style.
     */
    public static void setupTree(JTree tree) {
        setupTree(tree, EnumSet.noneOf(TreeOptions.class));
    }

    /**
     * Row height is raised, never lowered, to font height plus 6: a font 14 high with a row height
     * of 16 gives 20. ContentTextSize matters only with CustomFont, switching the font key from
     * Tree to TextArea.
     */
    private static void setupTree(JTree tree, EnumSet<TreeOptions> options) {
        if (options.contains(TreeOptions.CustomFont)) {
            final Font font = MonospaceFonts.fontForKey(options.contains(TreeOptions.ContentTextSize) ? "TextArea" : "Tree");
            tree.setFont(font);
            tree.setRowHeight(Math.max(tree.getRowHeight(), MonospaceFonts.fontHeight(tree, font) + 6));
        } else {
            tree.setRowHeight(Math.max(tree.getRowHeight(), MonospaceFonts.fontHeight(tree, tree.getFont()) + 6));
        }

        if (!options.contains(TreeOptions.NotInset)) {
            tree.putClientProperty("JTree.viewStyle", "inset");
        }

        // Transparent so the parent's background shows behind the rows.
        tree.setOpaque(false);
    }

    public static void setupTreeTable(JTreeTable treeTable) {
        setupTreeTable(treeTable, EnumSet.noneOf(TreeOptions.class));
    }

    public static void setupTreeTable(JTreeTable treeTable, EnumSet<TreeOptions> options) {
        // Cloned so the caller's set is unchanged when NotInset is added; the inner tree never
        // gets the inset style, and the tree table gets it instead.
        final EnumSet<TreeOptions> options2 = options.clone();
        options2.add(TreeOptions.NotInset);
        setupTree(treeTable.getTree(), options2);

        treeTable.putClientProperty("JTable.viewStyle", "inset");
    }

    public static void treeTableNoOp() {
    }

    public static void setupToolBar(JToolBar toolBar) {
        toolBar.putClientProperty("Quaqua.ToolBar.style", "title");

        if (isFlatLookAndFeel()) {
            // Under FlatLaf the bottom border is rebuilt on each theme event, so it follows the
            // current separator color.
            AppearanceManager.addThemeListener(toolBar, e ->
                    toolBar.setBorder(new BottomLineBorder(AppearanceManager.getSeparatorColor(), 1, 2))
            );
        }
    }

    public static void toolBarNoOp() {
    }

    public static void setupCheckBox(JCheckBox checkBox) {
        // Only on Windows is the check box made transparent and given the themed foreground; other
        // platforms keep look-and-feel defaults.
        if (PlatformManager.isWindows()) {
            checkBox.setOpaque(false);
            AppearanceManager.applyThemedForeground(checkBox);
        }
    }

    /**
     * Flags for setupTree and setupTreeTable; ContentTextSize has effect only together with
     * CustomFont.
     */
    public enum TreeOptions {
        NotInset, CustomFont, ContentTextSize
    }
}
