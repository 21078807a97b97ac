/*
 * Renders DiffLine rows in a list for one side of a side-by-side diff, the side being fixed by the
 * constructor flag. The background follows the line's kind, with the added and removed colors
 * swapped between the two sides, and the text is the side's 1-based line number plus its text, or
 * a blank when that side has no line. The public colors are also read by DiffJTreeTable, so both
 * views share one palette.
 */
package com.solsavo.gui.transaction.diff;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Swing component that renders a DiffLine
 */
public class DiffLineCellRenderer extends DefaultListCellRenderer {

    public static final Color addedColor = new Color(156, 250, 158);
    /**
     * Each selected variant is the darker shade of its base color.
     */
    public static final Color addedSelectedColor = addedColor.darker();
    public static final Color removedColor = new Color(249, 113, 113);
    public static final Color removedSelectedColor = removedColor.darker();
    public static final Color changedColor = new Color(252, 177, 109);
    public static final Color changedSelectedColor = changedColor.darker();

    /**
     * True renders the left text and line number of each DiffLine, false the right ones.
     */
    private final boolean left;

    public DiffLineCellRenderer(final boolean left) {
        setOpaque(true);
        this.left = left;
    }

    @Override
    public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

        // A value that is not a DiffLine leaves the component exactly as the previous call
        // configured it.
        if (value instanceof DiffLine diffLine) {

            Object text;
            int line;
            if (left) {
                text = diffLine.getLeftText();
                line = diffLine.getLeftLine();
            } else {
                text = diffLine.getRightText();
                line = diffLine.getRightLine();
            }

            if (isSelected) {
                setForeground(Color.white);
            } else {
                setForeground(Color.black);
            }

            int kind = diffLine.getKind();
            switch (kind) {
                // Kind 1 paints the left side in the removed color and the right side in the added
                // color.
                case 1:
                    if (isSelected) {
                        if (left) {
                            setBackground(removedSelectedColor);
                        } else {
                            setBackground(addedSelectedColor);
                        }
                    } else {
                        if (left) {
                            setBackground(removedColor);
                        } else {
                            setBackground(addedColor);
                        }
                    }
                    break;
                // Kind 2 mirrors kind 1: added color on the left, removed color on the right.
                case 2:
                    if (isSelected) {
                        if (left) {
                            setBackground(addedSelectedColor);
                        } else {
                            setBackground(removedSelectedColor);
                        }
                    } else {
                        if (left) {
                            setBackground(addedColor);
                        } else {
                            setBackground(removedColor);
                        }
                    }
                    break;
                case 3:
                    if (isSelected) {
                        setBackground(changedSelectedColor);
                    } else {
                        setBackground(changedColor);
                    }
                    break;
                // Kind 0 and any kind not listed above land here.
                default:
                    if (isSelected) {
                        setBackground(UIManager.getColor("Table.selectionBackground"));
                    } else {
                        // Lines without a line number get a different color than unchanged lines
                        if (line >= 0) {
                            setBackground(UIManager.getColor("Table.background"));                            // Unchanged line
                        } else {
                            setBackground(Color.lightGray);                                        // No line on this side
                        }
                    }
            }

            if (line >= 0) {
                setText((line + 1) + "  " + text);
            } else {
                // A single space rather than an empty string keeps some text in the label, so the
                // row keeps a text height.
                setText(" ");
            }
        }

        return this;
    }

}
