/*
 * Gives a FlatLaf split pane a divider that is first filled with a solid color, then painted by
 * FlatLaf's own divider code on top. The color comes from the UIManager key SplitPaneDivider.color
 * during installUI. It can be replaced through the generated setter, and a null value skips the
 * fill.
 */
package com.solsavo.gui.laf;

import com.formdev.flatlaf.ui.FlatSplitPaneUI;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import lombok.Setter;

/**
 * {@link FlatSplitPaneUI} 换色版本
 */
public class MyFlatSplitPaneUI extends FlatSplitPaneUI
{
    /**
     * Lombok generates setDividerColor. The inner divider reads this field on every paint, so a
     * new value shows at the next repaint.
     */
    @Setter
    Color dividerColor;

    public static ComponentUI createUI(JComponent c)
    {
        return new MyFlatSplitPaneUI();
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider()
    {
        return new MyFlatSplitPaneDivider(this);
    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        // Overwrites any color set before installation, including with null when the key is
        // absent.
        this.dividerColor = UIManager.getColor("SplitPaneDivider.color");
    }


    public class MyFlatSplitPaneDivider extends FlatSplitPaneDivider
    {

        protected MyFlatSplitPaneDivider(BasicSplitPaneUI ui)
        {
            super(ui);
        }


        @Override
        public void paint(Graphics g)
        {
            if (dividerColor != null)
            {
                g.setColor(dividerColor);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            }

            // Called after the fill, so whatever the superclass paints is drawn over the solid
            // color.
            super.paint(g);
        }
    }
}
