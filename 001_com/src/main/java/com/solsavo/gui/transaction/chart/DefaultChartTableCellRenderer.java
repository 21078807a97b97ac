/*
 * Renders ChartRow cell values as rounded horizontal bars, cut into colored segments at the row's
 * marks, with the row's value text drawn just past the bar's end. getTableCellRendererComponent
 * stores the row and the selection state, and paintComponent then uses both. Other values fall
 * back to the inherited text rendering.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;

public class DefaultChartTableCellRenderer extends CharlesDefaultTableCellRenderer {

    /**
     * Colors come in pairs per segment: index 2i is used when the row is unselected and 2i+1 when
     * it is selected. Eight entries therefore cover segments 0 to 3.
     */
    private static final Color[] requestColors = new Color[] {
            new Color(0x3d, 0x32, 0xd8),
            new Color(0x7b, 0x7e, 0xf1),
            new Color(0x39, 0x7c, 0xcb),
            new Color(0x80, 0xb6, 0xe4),
            new Color(0x34, 0xb2, 0xe2),
            new Color(0x80, 0xe3, 0xfb),
            new Color(0x32, 0xd6, 0xd8),
            new Color(0x7b, 0xf1, 0xe8) };


    /**
     * Same pairing as requestColors, used in place of it when the row is open-ended.
     */
    private static final Color[] openEndedColors = new Color[] {
        new Color(0xd7, 0x3a, 0x32),
        new Color(0xf0, 0x7f, 0x7b),
        new Color(0xca, 0x39, 0xb0),
        new Color(0xe3, 0x80, 0xd9),
        new Color(0xc3, 0x34, 0xe1),
        new Color(0xe0, 0x80, 0xfa),
        new Color(0x8d, 0x32, 0xd7),
        new Color(0xb7, 0x7b, 0xf0) };


    private static final Color textColor = Color.gray;
    private static final Color selectedTextColor = Color.white;

    private ChartRow info;
    private boolean selected;
    /**
     * Pixels kept free to the right of the bar scale, where the value text is drawn.
     */
    private final int rightMargin;

    /**
     * Reused across paints to build the value text without a new buffer each time.
     */
    private final StringBuffer buf = new StringBuffer();

    public DefaultChartTableCellRenderer() {
        this(35);
    }

    public DefaultChartTableCellRenderer(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void paintComponent(Graphics gr) {
        super.paintComponent(gr);

        if (info != null) {

            Color[] colors =
                info.openEnded ?
                    openEndedColors :
                    requestColors;

            // Width left for the bar after a 3-pixel inset on each side and the right margin.
            int width = getWidth() - 6 - rightMargin;
            int height = getHeight();

            // scale is the number of value units per pixel. For example, maximum 1000, origin 0
            // and width 200 give 5, so a start of 100 maps to pixel 20.
            double scale = (double)(info.maximum - info.origin) / width;
            long gstart = info.start - info.origin;

            int[] marks = new int[1 + (info.marks == null ? 0 : info.marks.length)];
            marks[0] = (int)(gstart / scale);

            int lastMark = 0;
            if (info.marks != null) {
                for (int i = 0; i < info.marks.length; i++) {
                    // A mark of -1 is skipped and draws no segment. lastMark ends up as the index
                    // of the last real mark.
                    if (info.marks[i] != -1) {
                        marks[i + 1] = (int)((info.marks[i] - info.origin) / scale);
                        lastMark = i + 1;
                    } else {
                        marks[i + 1] = -1;
                    }
                }
            }

            // The bar's pixel length measured from its start. With scale 5, start 100 and value
            // 600, it is 100 pixels.
            int endx = (int)((info.value - info.start) / scale);
            int h = height - 6 + 1;

            int arch = h;

            ((Graphics2D)gr).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            for (int i = 0; i < marks.length; i++) {
                if (marks[i] != -1) {
                    Color color;
                    int endm = -1;
                    
                    // Every segment before the last real mark ends at the next real mark; the last
                    // one runs to the bar's end.
                    if (i < lastMark) {
                        for (int j = i + 1; j < marks.length; j++) {
                            if (marks[j] != -1) {
                                endm = j;
                                break;
                            }
                        }
                    }
                    
                    color = selected ? colors[1 + (i <<1)] : colors[0 + (i << 1)];
                    gr.setColor(color);

                    // Pixels remaining from this segment's start to the bar's end; never negative.
                    int writeMax = Math.max(endx + 1 - (marks[i] - marks[0]), 0);

                    int len = endm != -1 ? marks[endm] - marks[i] : writeMax;
                    int start = marks[i];
                    // Segments after the first are drawn starting up to half a corner width
                    // further left. Together with the clip, this hides their left rounding, while
                    // the first segment (offset 0) keeps its rounded start.
                    int offset = Math.min(start - marks[0], arch / 2);

                    // The clip limits drawing to this segment. Segments before the last are drawn
                    // half a corner longer so that their right rounding falls outside the clip,
                    // while the width cap of writeMax+1 keeps the shape inside the bar.
                    gr.setClip(marks[i] + 3, 2, len, h);
                    gr.fillRoundRect(start - offset + 3, 2, (Math.min(len + (i < lastMark ? arch / 2 : 0), writeMax + 1)) + offset, h, arch, arch);

                }
            }

            gr.setClip(0, 0, getWidth(), getHeight());
            gr.setColor(selected ? selectedTextColor : textColor);

            String valueText = info.getValueText();

            if (valueText != null) {
                UIUtils.applyDesktopHints((Graphics2D)gr);
                buf.setLength(0);
                buf.append(valueText);
                if (info.openEnded) {
                    buf.append("\u2026");
                }
                // The text starts 3 pixels past the bar's end. Following the example above, 20 + 3
                // + 100 + 3 gives x = 126.
                gr.drawString(buf.toString(), marks[0] + 3 + endx + 3, height - 2 - gr.getFont().getSize() / 2);
            }
        }

    }


    public void setFont(Font font) {
        // Uses a font scaled to 80% of the one the table supplies.
        super.setFont(MonospacedFonts.scaleFont(font,0.8f));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        this.selected = isSelected;

        // The text is cleared for ChartRow values so that only the painted bar shows. Any other
        // value clears the stored row, so no bar is painted.
        if (value instanceof ChartRow) {
            setText(null);
            info = (ChartRow)value;
        } else {
            info = null;
        }
        return this;
    }

}
