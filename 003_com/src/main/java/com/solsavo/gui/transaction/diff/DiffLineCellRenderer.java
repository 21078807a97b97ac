/*
 * Renders one side of a side-by-side diff in a list, choosing colors from the line's change type
 * and from the side this renderer shows, and puts a one-based line number before the text.
 * DiffJTreeTable also uses the static colors, so changing them changes both views. Only DiffLine
 * values update the renderer, so any other value leaves the state of the previous cell.
 */
package com.solsavo.gui.transaction.diff;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class DiffLineCellRenderer extends DefaultListCellRenderer {

	public static final Color addedColor = new Color(156, 250, 158);
	public static final Color addedSelectedColor = addedColor.darker();

	public static final Color removedColor = new Color(249, 113, 113);
	public static final Color removedSelectedColor = removedColor.darker();

	public static final Color changedColor = new Color(252, 177, 109);
	public static final Color changedSelectedColor = changedColor.darker();

	/**
	 * True shows the left side of each DiffLine; false shows the right side.
	 */
	private final boolean left;

	public DiffLineCellRenderer(boolean left) {
		// The label must be opaque for the background colors to be painted.
		this.setOpaque(true);
		this.left = left;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof DiffLine) {
			DiffLine diffLine = (DiffLine) value;
			Object text = left
					? diffLine.getLeft() : diffLine.getRight();
			int lineNo = left
					? diffLine.getLeftIndex() : diffLine.getRightIndex();

			// The foreground is white on selected rows and black on the others, whatever the look
			// and feel sets.
			if (isSelected) {
				this.setForeground(Color.white);
			} else {
				this.setForeground(Color.black);
			}

			// Type 1 shows removed on the left and added on the right, type 2 shows the reverse,
			// and type 3 shows changed on both sides.
			switch (diffLine.getType()) {
			case 1:
				if (isSelected) {
					if (left) {
						this.setBackground(removedSelectedColor);
					} else {
						this.setBackground(addedSelectedColor);
					}
				} else {
					if (left) {
						this.setBackground(removedColor);
					} else {
						this.setBackground(addedColor);
					}
				}
				break;
			case 2:
				if (isSelected) {
					if (left) {
						this.setBackground(addedSelectedColor);
					} else {
						this.setBackground(removedSelectedColor);
					}
				} else {
					if (left) {
						this.setBackground(addedColor);
					} else {
						this.setBackground(removedColor);
					}
				}
				break;
			case 3:
				if (isSelected) {
					this.setBackground(changedSelectedColor);
				} else {
					this.setBackground(changedColor);
				}
				break;
			default:
				if (isSelected) {
					this.setBackground(UIManager
							.getColor("Table.selectionBackground"));
				} else {
					// A negative index marks a line that is absent on this side; when unselected
					// it is drawn light gray, and its text is left blank.
					if (lineNo >= 0) {
						this.setBackground(UIManager.getColor("Table.background"));
					} else {
						this.setBackground(Color.lightGray);
					}
				}
			}

			if (lineNo >= 0) {
				// lineNo is zero based, so add one to display
				setText((lineNo + 1) + "  " + text);
			} else {
				setText(" ");
			}
		}
		return this;
	}
}
