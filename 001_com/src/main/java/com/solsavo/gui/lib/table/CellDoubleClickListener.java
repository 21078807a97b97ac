/*
 * Shows a table cell's value in a popup dialog when the user double-clicks a chosen column. The
 * listener is bound to one model column and, optionally, to a second model column in the same row
 * that supplies the dialog title. The cell value is turned into text, with iterables listed one
 * element per line. That text goes into a read-only, wrapping, resizable text area with a Copy
 * button. showCellValue opens the same popup without a title for callers outside a table, and
 * reattachListeners re-registers these listeners on a component.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class CellDoubleClickListener extends MouseAdapter {
	private final int column;
	private final int secondaryColumn;
	
	public CellDoubleClickListener(final int column) {
		this(column, -1);
	}
	
	public CellDoubleClickListener(final int column, final int secondaryColumn) {
		this.column = column;
		this.secondaryColumn = secondaryColumn;
	}
	
	/**
	 * Removing and re-adding each matching listener moves it to the end of the component's
	 * listener list, behind the mouse listeners added since. getMouseListeners returns an array,
	 * so the loop is not disturbed by the changes.
	 */
	public static void reattachListeners(final Component component) {
		for (final MouseListener mouseListener : component.getMouseListeners()) {
			if (mouseListener instanceof CellDoubleClickListener) {
				component.removeMouseListener(mouseListener);
				component.addMouseListener(mouseListener);
			}
		}
	}
	
	@Override
	public void mouseClicked(final MouseEvent e) {
		// Skips clicks that another listener already handled; consuming the event below does the
		// same for listeners that run after this one.
		if (e.isConsumed()) {
			return;
		}
		if (e.getClickCount() == 2) {
			final JTable source = (JTable)e.getSource();
			final Point point = e.getPoint();
			final int row = source.rowAtPoint(point);
			final int col = source.columnAtPoint(point);
			// The clicked column is compared by model index, so the match still holds after the
			// user drags columns into a new order; a click outside any row or column gives -1 and
			// is ignored.
			if (row < 0 || col < 0 || source.convertColumnIndexToModel(col) != this.column) {
				return;
			}
			final Object o = source.getValueAt(row, col);
			// secondaryColumn is also a model index and is mapped to its current view position; a
			// hidden one (view index -1) gives no title.
			final int col2 = (this.secondaryColumn != -1) ? source.convertColumnIndexToView(this.secondaryColumn) : -1;
			final Object o2 = (col2 >= 0) ? source.getValueAt(row, col2) : null;
			// With no secondary column, or a null value in it, the title passed on is null.
			showValuePopup(o, (o2 != null) ? o2.toString() : null, point, source);
			e.consume();
		}
	}
	
	/**
	 * Counts newline characters, not lines: "a\nb" gives 1 and text without a newline gives 0.
	 */
	private static int countLines(final String data) {
		int lines = 0;
		char[] charArray;
		for (int length = (charArray = data.toCharArray()).length, ii = 0; ii < length; ++ii) {
			final char ch = charArray[ii];
			if (ch == '\n') {
				++lines;
			}
		}
		return lines;
	}
	
	public static void showCellValue(final Object o, final Point point, final Component source) {
		showValuePopup(o, null, point, source);
	}
	
	private static void showValuePopup(final Object o, final String title, final Point point, final Component source) {
		final String valueStr = formatValue(o);
		// Estimates text-area rows from the newlines and from the length at 40 characters per row,
		// then clamps to 5..20. A 1000-character single line gives 25, cut to 20; "a\nb" gives 1,
		// raised to 5.
		int rows = Math.max(countLines(valueStr), valueStr.length() / 40);
		rows = Math.max(Math.min(rows, 20), 5);
		final JTextArea text = new JTextArea(valueStr, rows, 40);
		UIUtils.styleTextComponent(text);
		UIUtils.emptyHook();
		text.setEditable(false);
		text.setLineWrap(true);
		final JScrollPane scrollPane = new JScrollPane(text);
		scrollPane.setMaximumSize(new Dimension(800, 600));
		scrollPane.setMinimumSize(new Dimension(500, 200));

		final JToolBar toolBar = new JToolBar();
		toolBar.add(new CopyStringAction(
				"Copy", valueStr)).
				putClientProperty("JComponent.sizeVariant", "small");
		final JDialog jd = Dialogs.showDialogWithToolBar(title, scrollPane, toolBar, source, point);
		jd.setResizable(true);
	}
	
	/**
	 * Null becomes "<null>". Each iterable element is formatted recursively and followed by a
	 * newline, so nested lists end up separated by a blank line: [[1,2],3] gives "1\n2\n\n3\n",
	 * and an empty iterable gives "".
	 */
	private static String formatValue(final Object o) {
		if (o == null) {
			return "<null>";
		}
		if (o instanceof Iterable) {
			final StringBuilder sb = new StringBuilder();
			final Iterable<?> iterable = (Iterable<?>)o;
			for (final Object o2 : iterable) {
				sb.append(formatValue(o2)).append('\n');
			}
			return sb.toString();
		}
		return String.valueOf(o);
	}
}
