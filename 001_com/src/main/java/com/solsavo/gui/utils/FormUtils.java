package com.solsavo.gui.utils;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public final class FormUtils {
	public static TitledBorder createTitledBorder(String caption) {
		return new TitledBorder(caption);
	}

	/**
	 * Read-only, word-wrapping text area with a minimum width of 500.
	 * The text area's height depends on the text length at that width.
	 */
	public static JTextArea createWideTextArea(final String text) {
		return createTextArea(text, 500);
	}

	/**
	 * Read-only, word-wrapping text area with the given width as its minimum width.
	 * The text area's height depends on the text length at that width.
	 */
	public static JTextArea createTextArea(final String text, final int preferredWidth) {
		return styleTextArea(new MyJTextArea(text, preferredWidth));
	}

	public static JTextArea createMonospaceTextArea(final String text) {
		return styleTextArea(new MonospaceTextArea(text));
	}

	/**
	 * Read-only, word-wrapping text area with a smaller font and a minimum width of 400.
	 * The text area's height depends on the text length at that width.
	 */
	public static JTextArea createNarrowTextArea(final String text) {
		return createScaledTextArea(text, 400);
	}

	/**
	 * Read-only, word-wrapping text area with a smaller font and the given width as its minimum width.
	 * The text area's height depends on the text length at that width.
	 */
	public static JTextArea createScaledTextArea(final String text, final int preferredWidth) {
		return styleTextArea(new ScaledTextArea(text, preferredWidth));
	}

	public static JTextArea createSmallMonospaceTextArea(final String text) {
		return styleTextArea(new SmallMonospaceTextArea(text));
	}

	/**
	 * Makes the area behave like a wrapping label: read-only, never focused, and transparent so
	 * the parent's background shows through.
	 */
	private static JTextArea styleTextArea(final JTextArea area) {
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		area.setEditable(false);
		area.setFocusable(false);
		area.setBackground(null);
		area.setOpaque(false);
		return area;
	}

	public static LayoutManager createInsetLayout() {
		// The insets come from UIUtils.getDefaultInsets and go in as the container constraint.
		return createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, false);
	}

	public static LayoutManager createFillLayout() {
		// Dialog-style insets, and a single column that fills the width.
		return new MigLayout("wrap, fill, ins dialog", "[fill]");
	}

	public static LayoutManager createWideLayout() {
		return createFixedWidthLayout(500);
	}

	public static LayoutManager createNarrowLayout() {
		return createFixedWidthLayout(400);
	}

	public static LayoutManager createFixedWidthLayout(int width) {
		// A single filled column of the given width in logical pixels. For example, 500 gives
		// "[500lp, fill]".
		return new MigLayout("wrap, fillx, ins 0", "[" + width + "lp, fill]");
	}

	public static LayoutManager createFlowLayout(String colConstraint, boolean allowGrowY, boolean testRemove) {
		return createFormLayout("ins 0", colConstraint, allowGrowY, testRemove);
	}

	public static LayoutManager createZeroInsetLayout() {
		// Zero top and bottom insets, with "n" leaving the left and right insets at their
		// defaults.
		return createFormLayout("ins 0 n 0 n", null, false, false);
	}

	public static LayoutManager createFormLayout(
		String containerConstraint, String colConstraint, boolean allowGrowY, boolean fillGrow) {
		// allowGrowY picks the vertical gap between rows: "r" (related) when true, "u" (unrelated)
		// when false.
		return createConfigurableLayout(
			containerConstraint, colConstraint, allowGrowY ? "r" : "u", fillGrow);
	}

	public static LayoutManager createConfigurableLayout(
		String containerConstraint, String colConstraint, String gapY, boolean fillGrow) {
		// Example: ("ins 0", null, "u", true) gives layout "wrap,fillx,filly,gapy u,ins 0",
		// columns "[fill,grow]" and rows "[fill]". A non-null colConstraint is put in front of
		// "fill,grow".
		return new MigLayout(
			"wrap," + "fillx" + (fillGrow ? ",filly" : "") + ",gapy " + gapY +
				(containerConstraint != null ? "," + containerConstraint : ""),
			"[" + ((colConstraint != null? colConstraint + "," : "")) + "fill,grow]", "[fill]");
	}

	public static LayoutManager createCenteredLayout() {
		return createCenteredLayout(null);
	}

	public static LayoutManager createCenteredLayout(String colConstraint) {
		// Label column, then value column, centered with zero insets. colConstraint joins the
		// layout constraints, not the column spec.
		return new MigLayout("wrap,ins 0,align center" + (colConstraint != null ? "," + colConstraint : ""),
			"[label][]");
	}

	public static void addSeparator(final JPanel panel) {
		// The separator spans every column and stretches only horizontally, with an unrelated gap
		// above and below it.
		panel.add(new JSeparator(), "span, growx, growy 0, gapy u u");
	}
}
