/*
 * Opens a read-only, scrollable text popup with a table cell's value when the user double-clicks a
 * cell in one chosen model column. mouseClicked finds the clicked view cell and checks its model
 * column. It can also read a second cell in the same row as a description, then hands both to
 * showViewer. showViewer turns the value into text with toText, sizes a wrapped text area from
 * that text and adds a copy button. It passes them to ftAB.VJmN and makes the result resizable.
 * The static show method opens the same popup for any object, with no description.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class CellViewerMouseAdapter extends MouseAdapter {

    /**
     * Model index of the column that reacts to double-clicks; the clicked view column is converted
     * before comparing, so a reordered column still matches.
     */
    private final int column;
    /**
     * Model index of the column whose value in the same row becomes the viewer's description, or
     * -1 for none.
     */
    private final int descriptionColumn;

    public CellViewerMouseAdapter(int column) {
        // Passing -1 turns off the description lookup in mouseClicked.
        this(column, -1);
    }

    /**
     * This adapter allows you to pop up a cell viewer for a particular column when double-clicked
     *
     * @param column the column to add the viewer to
     * @param descriptionColumn an optional column to provide a description for the viewed cell
     */
    public CellViewerMouseAdapter(int column, int descriptionColumn) {
        this.column = column;
        this.descriptionColumn = descriptionColumn;
    }

    /**
     * Removes and re-adds each CellViewerMouseAdapter so it is registered after the listeners now
     * on the component; looping over the array from getMouseListeners lets the loop change the
     * listener list without disturbing iteration.
     */
    public static void reattach(Component component) {
        for (MouseListener listener : component.getMouseListeners()) {
            if (listener instanceof CellViewerMouseAdapter) {
                component.removeMouseListener(listener);
                component.addMouseListener(listener);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // If someone else has already handled this
        if (event.isConsumed()) {
            return;
        }

        // Only an exact click count of 2 opens a viewer, so a third click in the same burst (count
        // 3) does not open a second one.
        if (event.getClickCount() == 2) {
            // Assumes the adapter is attached to a JTable; any other source fails this cast.
            JTable table = (JTable) event.getSource();
            Point point = event.getPoint();
            int row = table.rowAtPoint(point);
            int column = table.columnAtPoint(point);
            // rowAtPoint and columnAtPoint return -1 outside any cell. Example: model column 3
            // shown at view index 1, clicked there, converts 1 to 3 and matches this.column of 3.
            if (row >= 0 && column >= 0 && table.convertColumnIndexToModel(column) == this.column) {
                Object value = table.getValueAt(row, column);
                Object description = null;
                if (descriptionColumn != -1) {
                    // A hidden description column has no view index (-1), so the popup then opens
                    // without a description.
                    int descriptionViewColumn = table.convertColumnIndexToView(descriptionColumn);
                    if (descriptionViewColumn >= 0) {
                        description = table.getValueAt(row, descriptionViewColumn);
                    }
                }
                showViewer(value, description != null ? description.toString() : null, point, table);
                // Consumed so that this and other listeners checking isConsumed skip the event.
                event.consume();
            }
        }
    }

    /**
     * Counts newline characters only, so single-line text gives 0 and a trailing newline counts as
     * one more.
     */
    private static int countLines(String message) {
        int count = 0;
        for (char ch : message.toCharArray()) {
            if (ch == '\n') count++;
        }
        return count;
    }

    public static void show(Object o, Point point, Component component) {
        showViewer(o, null, point, component);
    }

    private static void showViewer(Object o, String description, Point point, Component component) {
        String message = toText(o);
        // Example: a 200-character line with no newlines gives max(0, 200/40) = 5 rows; text with
        // 30 newlines gives 30, clamped below to 20; rows always fall between 5 and 20, with 40
        // columns.
        int linesToShow = Math.max(countLines(message), message.length() / 40);
        JTextArea textArea = new JTextArea(message, Math.max(Math.min(linesToShow, 20), 5), 40);
        UIUtils.VJmN(textArea);
        UIUtils.sKdH();
        textArea.setEditable(false);
        // Wrapping keeps long lines inside the 40-column width instead of scrolling sideways.
        textArea.setLineWrap(true);

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setMaximumSize(new Dimension(800, 600));
        scrollPane.setMinimumSize(new Dimension(500, 200));

        JToolBar toolBar = new JToolBar();
        // The copy action gets the converted text, not the original object.
        JButton copyButton = toolBar.add(new CopyStringAction("Copy", message));
        copyButton.putClientProperty("JComponent.sizeVariant", "small");

        com.solsavo.gui.utils.ftAB viewer = com.solsavo.gui.utils.ftAB.VJmN(description, scrollPane, toolBar, component, point);
        viewer.setResizable(true);
    }

    /**
     * Null becomes "<null>". Iterables are flattened recursively with a newline after each
     * element, so nested lists give one leaf per line. An empty iterable gives "".
     */
    private static String toText(Object value) {
        if (value == null) {
            return "<null>";
        }
        if (value instanceof Iterable<?>) {
            Iterable<?> iterable = (Iterable<?>) value;
            StringBuilder builder = new StringBuilder();
            for (Object object : iterable) {
                builder.append(toText(object)).append('\n');
            }
            return builder.toString();
        }
        return String.valueOf(value);
    }
}
