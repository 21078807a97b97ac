/*
 * Helpers for building form panels: read-only text areas that look like labels, and MigLayout
 * managers built from constraint strings. The two buildLayout overloads compose most of the
 * layouts.
 */
package com.solsavo.gui.utils;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public final class FormUtils {

    public static TitledBorder titledBorder(String title) {
        return new TitledBorder(title);
    }

    public static JTextArea textArea(String text) {
        return textArea(text, 500);
    }

    public static JTextArea textArea(String text, int width) {
        return configureTextArea(new FormUtils$MyJTextArea(text, width));
    }

    public static JTextArea plainTextArea(String text) {
        return configureTextArea(new FormUtils$1(text));
    }

    public static JTextArea narrowTextArea(String text) {
        return sizedTextArea(text, 400);
    }

    public static JTextArea sizedTextArea(String text, int width) {
        return configureTextArea(new FormUtils$2(text, width));
    }

    public static JTextArea wrappedTextArea(String text) {
        return configureTextArea(new FormUtils$3(text));
    }

    /**
     * Makes the area behave like a wrapped label: word wrap, not editable, not focusable and
     * transparent. The null background makes it take its parent's background.
     */
    private static JTextArea configureTextArea(JTextArea textArea) {
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setBackground(null);
        textArea.setOpaque(false);
        return textArea;
    }

    public static LayoutManager defaultLayout() {
        return buildLayout("ins " + UIUtils.getDefaultInsets(), null, false, false);
    }

    public static LayoutManager dialogLayout() {
        return new MigLayout("wrap, fill, ins dialog", "[fill]");
    }

    public static LayoutManager wideLayout() {
        return columnLayout(500);
    }

    public static LayoutManager narrowLayout() {
        return columnLayout(400);
    }

    /**
     * Builds one column of the given width in logical pixels. wideLayout uses 500 and narrowLayout
     * uses 400.
     */
    public static LayoutManager columnLayout(int width) {
        return new MigLayout("wrap, fillx, ins 0", "[" + width + "lp, fill]");
    }

    public static LayoutManager panelLayout(String columnConstraints, boolean b, boolean b2) {
        return buildLayout("ins 0", columnConstraints, b, b2);
    }

    public static LayoutManager topLayout() {
        return buildLayout("ins 0 n 0 n", null, false, false);
    }

    /**
     * Maps the flag to MigLayout's related (r) or unrelated (u) vertical gap.
     */
    public static LayoutManager buildLayout(String layoutConstraints, String layoutField, boolean b, boolean b2) {
        return buildLayout(layoutConstraints, layoutField, b ? "r" : "u", b2);
    }

    /**
     * Example: ("ins 0", null, "u", false) gives the layout "wrap,fillx,gapy u,ins 0", the column
     * "[fill,grow]" and the rows "[fill]". A column constraint such as "200lp" gives
     * "[200lp,fill,grow]".
     */
    public static LayoutManager buildLayout(String layoutConstraints, String columnConstraints, String rowConstraints, boolean fillY) {
        layoutConstraints = "wrap,fillx" + (fillY ? ",filly" : "") + ",gapy " + rowConstraints + (layoutConstraints != null ? "," + layoutConstraints : "");
        columnConstraints = "[" + (columnConstraints != null ? columnConstraints + "," : "") + "fill,grow]";
        return new MigLayout(layoutConstraints, columnConstraints, "[fill]");
    }

    public static LayoutManager centeredLayout() {
        return centeredLayout(null);
    }

    public static LayoutManager centeredLayout(String layoutConstraints) {
        // Two columns, a label column and a field column, centred in the container.
        return new MigLayout("wrap,ins 0,align center" + (layoutConstraints != null ? "," + layoutConstraints : ""), "[label][]");
    }

    public static void addSeparator(JPanel panel) {
        // The separator spans every column, stretches only horizontally and has an unrelated gap
        // above and below.
        panel.add(new JSeparator(), "span, growx, growy 0, gapy u u");
    }

}
