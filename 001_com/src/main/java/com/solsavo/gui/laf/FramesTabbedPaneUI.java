/*
 * Renders a tab pane as a row of flat filled tabs with text titles, draws one-pixel separator
 * lines between tabs and along the bottom of the row, and shows a "×" mark on the tab under the
 * mouse. installDefaults sets the insets and a palette of colors. paintTab chooses among those
 * colors from the selected and rollover state and from the results of UIUtils.isWindowActive and
 * ThemeUtils.isDarkAppearance. Hover and pressed indices for the mark are kept as fields: their
 * setters repaint the old and new tab rectangles, and closeTabIndexAt maps a point to a tab
 * through a hit box near each tab's left edge. These lookups index the base class's rects array,
 * so they depend on the tabs having been laid out.
 */
package com.solsavo.gui.laf;

import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class FramesTabbedPaneUI extends BasicTabbedPaneUI
{

    /**
     * Swing's UI factory: the component argument is ignored and a fresh instance is returned, so
     * each tab pane gets its own hover and pressed state.
     */
    public static ComponentUI createUI(JComponent b)
    {
        return new FramesTabbedPaneUI();
    }

    private Color tabTextColor;
    private Color tabTextHoverColor;
    private Color hoverTextColor;

    private Color selectedTextColorDark;
    private Color selectedTextColorLight;

    private Color unselectedTextColor;
    private Color unselectedTextColorAlt;

    private Color selectedTextColorMuted;

    private Color unselectedBackground;
    private Color unselectedBackgroundDark;

    private Color unselectedBackgroundLight;
    private Color unselectedBackgroundAlt;

    private Color hoverBackground;
    private Color hoverBackgroundDark;

    private Color selectedBackground;
    private Color selectedBackgroundDark;
    private Color selectedBackgroundLight;
    private Color selectedBackgroundAlt;

    /**
     * Read once when the object is built, falling back to TabbedPane.font when the
     * FramesTabbedPane.closeFont key is absent. Objects.requireNonNullElse throws
     * NullPointerException if both lookups give null.
     */
    private Font closeButtonFont = Objects.requireNonNullElse(UIManager.getFont("FramesTabbedPane.closeFont"),
            UIManager.getFont("TabbedPane.font"));

    /**
     * -1 means no tab; any other value is used as an index into rects when repainting.
     */
    private int hoverCloseIndex = -1;
    private int pressedCloseIndex = -1;

    /*
     * Small demo window for this UI.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("Frames Tabbed Pane UI");
        JTabbedPane cp = new JTabbedPane(JTabbedPane.TOP);
        cp.setBackground(Color.pink);
        ComponentUI ui = createUI(cp);
        // The cast holds because createUI returns a BasicTabbedPaneUI subclass.
        cp.setUI((TabbedPaneUI) ui);
        JPanel p = new JPanel();
        p.setBackground(Color.white);
        cp.add("Long Label", p);
        JPanel p2 = new JPanel();
        p2.setBackground(Color.red);
        cp.add("P2", p2);
        JPanel p3 = new JPanel();
        // Left non-opaque, so the pink pane background shows through this page.
        p3.setOpaque(false);
        cp.add("P3", p3);
        frame.getContentPane()
                .add(cp, BorderLayout.CENTER);
        frame.setBounds(0, 0, 500, 500);
        frame.setVisible(true);
    }

    public FramesTabbedPaneUI()
    {
    }

    /**
     * The no-argument constructor leaves tabPaneModel null; only this one sets it.
     */
    public FramesTabbedPaneUI(TabCloseListener tabPaneModel)
    {
        this.tabPaneModel = tabPaneModel;
    }

    @Override
    protected LayoutManager createLayoutManager()
    {
        return new TabLayoutManager(this);
    }

    /**
     * The empty override means no border is drawn around the selected page, which matches the zero
     * contentBorderInsets set in installDefaults.
     */
    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex)
    {
        // No content border is painted
    }

    @Override
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex)
    {
        int tabCount = tabPane.getTabCount();

        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();
        Rectangle clipRect = g.getClipBounds();
        // Only tabs whose rectangles cross the clip are painted; the separators below are drawn
        // for every tab regardless of the clip.
        for (int i = 0; i < tabCount; i++)
            if (rects[i].intersects(clipRect))
                this.paintTab(g, tabPlacement, rects, i, iconRect, textRect);

        Rectangle[] tabRects = this.rects;
        int tabCount1 = tabCount;
        Rectangle[] rects = tabRects;
        // Works on a copy so that the inverse transform, stroke and hints set below do not leak
        // into the caller's Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        AffineTransform tr = g2d.getFontRenderContext()
                .getTransform();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setColor(ThemeUtils.getSeparatorColor());

        float lineWidth = 1;

        try
        {
            // Inverting tr lets g2d draw in the coordinates that tr produces, and the stroke
            // widens by tr's X scale to make up for it: at a scale of 1.5 the line is 1.5 wide. If
            // the transform cannot be inverted, the width stays 1 and g2d keeps its transform.
            g2d.transform(tr.createInverse());
            // Draw in device pixels, with the stroke widened by the scale
            lineWidth = (float) tr.getScaleX();
        } catch (NoninvertibleTransformException ignore)
        {
        }

        // At a scale of 1 or less the default stroke is kept.
        if (lineWidth > 1f)
        {
            g2d.setStroke(new BasicStroke(lineWidth));
        }

        float[] coords = new float[4]; // start and end point of a line
        // -1 acts as "nothing seen". With fewer than two tabs the loop never runs, so no separator
        // or bottom line is drawn.
        int xMin = -1;
        int xMax = -1;
        int yMax = -1;

        // Draws a vertical line at the right edge of every tab except the last. For a tab at x=0,
        // width 80, y=0, height 24, the line runs from (80,0) to (80,23) before transformation and
        // is then drawn one pixel to the left, with its end one pixel higher.
        for (int i = 0; i < tabCount1 - 1; i++)
        {
            Rectangle rect = rects[i];
            float x = rect.x + rect.width;
            coords[0] = x;
            coords[1] = rect.y;
            coords[2] = x;
            coords[3] = rect.y + rect.height - 1;

            if (i == 0)
            {
                xMin = rect.x;
            }

            // After the loop, xMax is one pixel past the last tab's right edge. yMax is the
            // greatest bottom among the tabs the loop visited, which excludes the last tab.
            xMax = rects[i + 1].x + rects[i + 1].width + 1;
            yMax = Math.max(rect.y + rect.height, yMax);
            tr.transform(coords, 0, coords, 0, 2);

            g2d.drawLine((int) coords[0] - 1, (int) coords[1], (int) coords[2] - 1, (int) coords[3] - 1);
        }

        // The bottom line spans from the first tab's left edge to just past the last tab. It is
        // lifted one pixel so that it lies on the tabs' bottom row rather than below it.
        if (xMin != -1 && xMax != -1 && yMax != -1)
        {
            coords[0] = xMin;
            coords[1] = yMax;
            coords[2] = xMax;
            coords[3] = yMax;
            tr.transform(coords, 0, coords, 0, 2);

            g2d.drawLine((int) coords[0], (int) coords[1] - 1, (int) coords[2] + 1, (int) coords[3] - 1);
        }
        g2d.dispose();
    }

    @Override
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect)
    {
        Rectangle rect = rects[tabIndex];

        boolean isSelected = tabPane.getSelectedIndex() == tabIndex;

        String title = tabPane.getTitleAt(tabIndex);
        // Looked up on every paint, with the tab pane's own font as the fallback.
        Font font = Objects.requireNonNullElse(UIManager.getFont("FramesTabbedPane.font"), tabPane.getFont());

        FontMetrics metrics = g.getFontMetrics(font);

        Icon icon = getIconForTab(tabIndex);

        // The base class fills textRect here; its top-left corner is used below as the title
        // position.
        layoutLabel(tabPlacement, metrics, tabIndex, title, icon, rect, iconRect, textRect, isSelected);

        Graphics2D g2d = (Graphics2D) g;
        // Set on the caller's Graphics rather than a copy, so antialiasing stays on for the tabs
        // painted after this one.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        UIUtils.applyDesktopHints(g2d);

        boolean isHover = getRolloverTab() == tabIndex;

        Color background;

        // Selection wins over rollover, so hover only changes the background of unselected tabs.
        // Each branch picks one of four colors from the window-active and dark-appearance checks.
        // For example, a selected tab in an active, non-dark window gets selectedBackground.
        if (isSelected)
        {
            background = UIUtils.isWindowActive((JComponent) tabPane)
                    ? (ThemeUtils.isDarkAppearance(this.tabPane)
                    ? selectedBackgroundDark
                    : selectedBackground
            )
                    : (ThemeUtils.isDarkAppearance(this.tabPane) ? selectedBackgroundAlt : selectedBackgroundLight);
        }
        else if (isHover)
        {
            background = (ThemeUtils.isDarkAppearance(this.tabPane) ? hoverBackgroundDark : hoverBackground);
        }
        else
        {
            background = UIUtils.isWindowActive((JComponent) tabPane)
                    ? (ThemeUtils.isDarkAppearance(this.tabPane) ? unselectedBackgroundDark : unselectedBackground)
                    : (ThemeUtils.isDarkAppearance(this.tabPane) ? unselectedBackgroundAlt : unselectedBackgroundLight);
        }

        g.setColor(background);
        // Most of these colors carry an alpha value, so the fill blends with whatever was painted
        // beneath the tab.
        g2d.fillRect(rect.x, rect.y, rect.width, rect.height);

        g.setFont(font);
        if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex))
        {
            g.setColor(isSelected ? getSelectedTextColor() : isHover ? hoverTextColor : getUnselectedTextColor());
            // drawString takes a baseline, so the ascent is added to the top of the text box.
            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
        }
        else
        {
            // Disabled tab: embossed text
            g.setColor(tabPane.getBackgroundAt(tabIndex).brighter());
            // The brighter copy sits at the normal position and the darker copy one pixel up and
            // to the left.
            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
            g.setColor(tabPane.getBackgroundAt(tabIndex).darker());
            g.drawString(title, textRect.x - 1, textRect.y + metrics.getAscent() - 1);
        }

        // The mark appears only on the rollover tab. It takes the selected text color when its tab
        // is the pressed or hovered close index, and the unselected color otherwise.
        if (isHover)
        {
            if (tabIndex == pressedCloseIndex)
            {
                g.setColor(getSelectedTextColor());
            }
            else if (tabIndex == hoverCloseIndex)
            {
                g.setColor(getSelectedTextColor());
            }
            else
            {
                g.setColor(getUnselectedTextColor());
            }

            g2d.setFont(closeButtonFont);
            String text = "×";
            int x = rect.x + 7 - 1; //AKA HORIZONTAL PADDING
            // The baseline sits 3.5 below the vertical center, rounded. For rect.y=0 and height
            // 24, round(15.5) gives 16. closeTabIndexAt's hit box is centered near this spot.
            int y = Math.round(rect.y + (rect.height / 2.0f) + 3.5f);
            g2d.drawString(text, x, y);
        }
    }

    @Override
    protected int getTabLabelShiftX(int placement, int index, boolean selected)
    {
        // Zero shifts keep the selected tab's label from moving relative to the other tabs; the
        // same holds for Y below.
        return 0;
    }

    @Override
    protected int getTabLabelShiftY(int placement, int index, boolean selected)
    {
        return 0;
    }

    @Override
    protected void installDefaults()
    {
        super.installDefaults();
        // No padding around the tab strip or the content, and 5 pixels on every side of each tab
        // label.
        this.tabAreaInsets = new Insets(0, 0, 0, 0);
        this.tabInsets = new Insets(5, 5, 5, 5);
        this.contentBorderInsets = new Insets(0, 0, 0, 0);
        this.tabTextColor = new Color(103, 103, 103);
        this.tabTextHoverColor = new Color(96, 97, 98);
        // Hover text uses the same color object as tabTextColor.
        this.hoverTextColor = tabTextColor;
        this.selectedTextColorDark = new Color(33, 33, 33);
        this.selectedTextColorLight = new Color(255, 255, 255);
        this.unselectedTextColor = new Color(107, 107, 107);
        this.unselectedTextColorAlt = new Color(107, 107, 107);
        this.selectedTextColorMuted = new Color(119, 119, 119);
        // The fourth constructor argument is alpha, 0 to 255; for example, 128 makes the fill
        // about half transparent.
        this.unselectedBackground = new Color(196, 196, 196, 128);
        this.unselectedBackgroundDark = new Color(39, 40, 40, 96);
        this.unselectedBackgroundLight = new Color(196, 196, 196, 96);
        this.unselectedBackgroundAlt = new Color(39, 40, 40, 96);
        this.hoverBackground = new Color(189, 189, 189);
        this.hoverBackgroundDark = new Color(33, 34, 35);
        this.selectedBackground = new Color(212, 212, 212, 64);
        this.selectedBackgroundDark = new Color(61, 63, 62, 64);
        this.selectedBackgroundLight = new Color(212, 212, 212, 32);
        this.selectedBackgroundAlt = new Color(61, 63, 62, 64);
    }

    @Override
    protected void installListeners()
    {
        super.installListeners();
        // Added after the base listeners, so the base class's rollover tracking still runs. The
        // container listener resets both close indices whenever tabs are added or removed.
        this.tabPane.addContainerListener(new TabContainerListener(this));
        TabMouseHandler tabMouseHandler = new TabMouseHandler(this);
        this.tabPane.addMouseListener(tabMouseHandler);
        this.tabPane.addMouseMotionListener(tabMouseHandler);
    }

    /**
     * Package-private; null when the no-argument constructor was used.
     */
    TabCloseListener tabPaneModel;

    final void setHoverCloseAt(int x, int y)
    {
        setHoverCloseIndex(closeTabIndexAt(x, y));
    }

    /**
     * Repaints the previously marked tab only when the index actually changes, then stores the new
     * index and repaints that tab, so both the old and the new mark update. A value other than -1
     * must be a valid index into rects.
     */
    final void setHoverCloseIndex(int index)
    {
        if (index != hoverCloseIndex && hoverCloseIndex != -1)
        {
            tabPane.repaint(rects[hoverCloseIndex]);
        }
        hoverCloseIndex = index;
        if (hoverCloseIndex != -1)
        {
            tabPane.repaint(rects[hoverCloseIndex]);
        }
    }

    final void setPressedCloseAt(int x, int y)
    {
        setPressedCloseIndex(closeTabIndexAt(x, y));
    }

    /**
     * Same repaint sequence as setHoverCloseIndex, applied to the pressed index.
     */
    final void setPressedCloseIndex(int index)
    {
        if (index != pressedCloseIndex && pressedCloseIndex != -1)
        {
            tabPane.repaint(rects[pressedCloseIndex]);
        }
        pressedCloseIndex = index;
        if (pressedCloseIndex != -1)
        {
            tabPane.repaint(rects[pressedCloseIndex]);
        }
    }

    /**
     * The hit box spans x from rect.x+2 up to rect.x+19 and y from 8 above the tab's vertical
     * center up to 8 below it. For a tab at x=100, y=0, height 24, that covers x 102 to 118 and y
     * 4 to 19. The first matching entry wins, and -1 means no box contains the point.
     */
    final int closeTabIndexAt(int x, int y)
    {
        for (int i = 0; i < rects.length; i++)
        {
            Rectangle rect = rects[i];
            if (x >= rect.x + (7) - 5 && x < rect.x + (7) + 7 + 5 &&
                    y >= rect.y + (rect.height / 2) - 3 - 5 && y < rect.y + (rect.height / 2) + 3 + 5)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * The base class's index is updated first. When the index changes, the union of the old and
     * new tab rectangles is repainted in one call, so both backgrounds refresh: leaving tab 0 for
     * tab 1 repaints their combined span. Nothing is repainted when the index is unchanged.
     */
    @Override
    protected void setRolloverTab(int index)
    {
        int oldIndex = getRolloverTab();
        super.setRolloverTab(index);

        if (oldIndex != index)
        {
            Rectangle oldRect = null;
            if (oldIndex != -1)
            {
                oldRect = rects[oldIndex];
            }

            if (index != -1)
            {
                if (oldRect != null)
                {
                    oldRect = oldRect.union(rects[index]);
                }
                else
                {
                    oldRect = rects[index];
                }
            }
            tabPane.repaint(oldRect);
        }
    }

    /**
     * With dark appearance, the result is tabTextHoverColor in an active window and
     * unselectedTextColorAlt otherwise. In the light case it is tabTextColor or
     * unselectedTextColor.
     */
    private Color getUnselectedTextColor()
    {
        if (ThemeUtils.isDarkAppearance(this.tabPane))
        {
            return UIUtils.isWindowActive((JComponent) tabPane) ? tabTextHoverColor : unselectedTextColorAlt;
        }
        else
        {
            return UIUtils.isWindowActive((JComponent) tabPane) ? tabTextColor : unselectedTextColor;
        }
    }

    /**
     * In an active window the result is white with dark appearance and near-black otherwise. In an
     * inactive window it is the muted grey in both themes.
     */
    private Color getSelectedTextColor()
    {
        return UIUtils.isWindowActive((JComponent) tabPane) ?
                (
                        ThemeUtils.isDarkAppearance(this.tabPane) ?
                                selectedTextColorLight :
                                selectedTextColorDark
                )
                : selectedTextColorMuted;
    }
}
