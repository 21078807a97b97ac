/*
 * Factories for form building blocks: read-only wrapping text areas that blend into their panel,
 * and MigLayout managers built from constraint strings. Most layout helpers funnel into
 * gridLayoutGap, which assembles the layout, column and row constraints.
 */
package com.solsavo.gui.utils;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public final class FormUtils {
    public static TitledBorder titledBorder(String s) {
        return new TitledBorder(s);
    }

    public static JTextArea textArea(String text) {
        // Uses a default maximum width of 500.
        return sizedTextArea(text, 500);
    }

    public static JTextArea sizedTextArea(String text, int maxWidth) {
        return style(new FormUtils$MyJTextArea(text, maxWidth));
    }

    public static JTextArea noteArea(String s) {
        return style(new FormUtils$1(s));
    }

    public static JTextArea narrowTextArea(String text) {
        return textArea(text, 400);
    }

    public static JTextArea textArea(String text, int maxWidth) {
        return style(new FormUtils$2(text, maxWidth));
    }

    public static JTextArea plainArea(String text) {
        return style(new FormUtils$3(text));
    }

    /**
     * Word wrap, no editing, no focus and a transparent background make the area read like label
     * text. A null background lets the parent's color show.
     */
    private static JTextArea style(JTextArea area) {
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        area.setEditable(false);
        area.setFocusable(false);
        area.setBackground(null);
        area.setOpaque(false);
        return area;
    }

    public static LayoutManager insetLayout() {
        // Builds a single-column grid whose insets come from UIUtils.getDefaultInsets.
        return gridLayout("ins " + UIUtils.getDefaultInsets(), null, false, false);
    }

    public static LayoutManager dialogLayout() {
        // Each component goes on its own row in one fill column, with the standard dialog insets.
        return new MigLayout("wrap, fill, ins dialog", "[fill]");
    }

    public static LayoutManager wideLayout() {
        return columnLayout(500);
    }

    public static LayoutManager narrowLayout() {
        return columnLayout(400);
    }

    public static LayoutManager columnLayout(int width) {
        // Example: columnLayout(400) gives the column constraint "[400lp, fill]", one column 400
        // logical pixels wide.
        return new MigLayout("wrap, fillx, ins 0", "[" + width + "lp, fill]");
    }

    public static LayoutManager layoutWithFlags(String extra, boolean rightGapy, boolean fillY) {
        return gridLayout("ins 0", extra, rightGapy, fillY);
    }

    public static LayoutManager topInsetLayout() {
        return gridLayout("ins 0 n 0 n", null, false, false);
    }

    public static LayoutManager gridLayout(String extra, String column, boolean rightGapy, boolean fillY) {
        // true selects the related gap "r" between rows; false selects the unrelated gap "u".
        return gridLayoutGap(extra, column, rightGapy ? "r" : "u", fillY);
    }

    /**
     * Example: gridLayoutGap("ins 0", null, "u", false) gives the layout "wrap,fillx,gapy u,ins
     * 0", the column "[fill,grow]" and the rows "[fill]".
     */
    public static LayoutManager gridLayoutGap(String extra, String column, String gapy, boolean fillY) {
        return new MigLayout(
                "wrap,fillx" + (fillY ? ",filly" : "") + ",gapy " + gapy +
                        (extra != null ? "," + extra : ""),
                "[" + (column != null ? column + "," : "") + "fill,grow]",
                "[fill]");
    }

    public static LayoutManager centeredLayout() {
        return centeredLayout(null);
    }

    public static LayoutManager centeredLayout(String s) {
        // Two columns, a label column then a content column, centered with no insets. Any extra
        // constraint string is appended.
        return new MigLayout("wrap,ins 0,align center" +
                (s != null ? "," + s : ""),
                "[label][]");
    }

    public static void addSeparator(JPanel pane) {
        // The separator spans the whole row, grows only horizontally and gets unrelated gaps above
        // and below.
        pane.add(new JSeparator(), "span, growx, growy 0, gapy u u");
    }
}
