/*
 * Shows two sequences side by side in a split pane of two lists. showDiff turns the arrays and
 * their Difference list into one run of DiffLine rows that pair items from both sides, and it adds
 * every row to both list models. Row k of either list is therefore the same DiffLine, and the
 * synchronized scroll panes keep those rows level. The two lists get renderers built with true and
 * false respectively.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.utils.ScrollPaneSynchronizer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.eclipse.jdt.annotation.NonNull;
import org.incava.util.diff.Difference;

public final class DiffViewPanel {
	private final JList<DiffLine> leftList = new JList<>();
	private final JList<DiffLine> rightList = new JList<>();
	private final DefaultListModel<DiffLine> leftListModel;
	private final DefaultListModel<DiffLine> rightListModel;
	@NonNull
	private final JSplitPane splitPane;

    @SuppressWarnings("unchecked")
	public DiffViewPanel() {
		leftList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		rightList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		leftList.setCellRenderer(new DiffLineCellRenderer(true));
		rightList.setCellRenderer(new DiffLineCellRenderer(false));
		leftListModel = new DefaultListModel<DiffLine>();
		rightListModel = new DefaultListModel<DiffLine>();
		leftList.setModel(leftListModel);
		rightList.setModel(rightListModel);

		final JScrollPane leftScrollPane = new JScrollPane(leftList);
		final JScrollPane rightScrollPane = new JScrollPane(rightList);

		final JPanel leftPanel = new JPanel(new BorderLayout());
		final JPanel rightPanel = new JPanel(new BorderLayout());

		leftPanel.add(leftScrollPane, BorderLayout.CENTER);
		rightPanel.add(rightScrollPane, BorderLayout.CENTER);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		splitPane.setResizeWeight(0.5);

		// Keep both panes scrolled together
		ScrollPaneSynchronizer.synchronize(leftScrollPane, rightScrollPane);
	}
	
	/**
	 * Deleted ranges index left and added ranges index right; i and i2 are the next unconsumed
	 * items on each side. Example: left a,b,c and right a,x,c with one change at 1..1 give rows
	 * (a,a,0), (b,x,3), (c,c,0).
	 */
	public final void showDiff(Object[] left, Object[] right, List<Difference> diffs) {
		// Clearing first makes a repeated call replace the rows instead of appending to them.
		clear();

		final List<DiffLine> lines = new ArrayList<>(Math.max(left.length, right.length));

		int i = 0;
		int i2 = 0;
		for (int d = 0; d < diffs.size(); d++) {
			final Difference diff = diffs.get(d);

			boolean added = diff.getDeletedEnd() == -1 && diff.getAddedEnd() != -1;
			boolean removed = diff.getAddedEnd() == -1 && diff.getDeletedEnd() != -1;
			boolean changed = diff.getDeletedEnd() != -1 && diff.getAddedEnd() != -1;

			// Unchanged items before this difference are paired one to one; when one side has
			// more, its extra rows get null and -1 on the other side.
			for (; i < diff.getDeletedStart() || i2 < diff.getAddedStart();) {
				Object l = null;
				Object r = null;
				
				final boolean includeLeft = i < diff.getDeletedStart();
				if (includeLeft) {
					l = left[i++];
				}
				
				final boolean includeRight = i2 < diff.getAddedStart();
				if (includeRight) {
					r = right[i2++];
				}
				// i and i2 were already incremented, so the item's own index is one less.
				final int leftIndex = (includeLeft? i - 1 : -1);
				final int rightIndex = (includeRight? i2 - 1 : -1);
				lines.add(new DiffLine(l, leftIndex, r, rightIndex, 0));
			}
			// A removal emits left items only, with kind 2, and leaves the right cursor where it
			// is.
			if (removed) {
				for (int c1 = diff.getDeletedStart(); c1 <= diff.getDeletedEnd(); c1++) {
					lines.add(new DiffLine(left[c1], c1, null, -1, 2));
				}
				i = diff.getDeletedEnd() + 1;
			} else if (added) {
				for (int c1 = diff.getAddedStart(); c1 <= diff.getAddedEnd(); c1++) {
					lines.add(new DiffLine(null, -1, right[c1], c1, 1));
				}
				i2 = diff.getAddedEnd() + 1;
			} else if (changed) {
				// Both runs are paired row by row with kind 3 and the shorter one is padded; for
				// example, 2 left items against 3 right items give one row with only a right item.
				for (; i <= diff.getDeletedEnd() || i2 <= diff.getAddedEnd();) {
					Object l = null;
					Object r = null;
					
					final boolean includeLeft = i <= diff.getDeletedEnd();
					if (includeLeft) {
						l = left[i++];
					}
					
					final boolean includeRight = i2 <= diff.getAddedEnd();
					if (includeRight) {
						r = right[i2++];
					}
					final int leftIndex = (includeLeft? i - 1 : -1);
					final int rightIndex = (includeRight? i2 - 1 : -1);
					lines.add(new DiffLine(l, leftIndex, r, rightIndex, 3));
				}
			}
		}

		// Items after the last difference are paired as unchanged; with an empty diffs list, every
		// row is emitted here.
		for (; i < left.length || i2 < right.length;) {
			Object l = null, r = null;
			
			final boolean includeLeft = i < left.length;
			if (includeLeft) {
				l = left[i++];
			}
			
			final boolean includeRight = i2 < right.length;
			if (includeRight) {
				r = right[i2++];
			}
			final int leftIndex = (includeLeft? i - 1 : -1);
			final int rightIndex = (includeRight? i2 - 1 : -1);
			lines.add(new DiffLine(l, leftIndex, r, rightIndex, 0));
		}

		// Both models get the same objects in the same order, which keeps row k level in the two
		// lists.
		for (final DiffLine dline : lines) {
			leftListModel.addElement(dline);
			rightListModel.addElement(dline);
		}
		splitPane.setDividerLocation(0.5);
	}

	@NonNull
    public final JComponent getComponent() {
		return splitPane;
	}

	public final void clear() {
		leftListModel.clear();
		rightListModel.clear();
	}
}
