/*
 * Turns two line arrays and the diff chunks between them into one aligned row list, then adds each
 * row to both list models, so row k on the left and on the right shows the same DiffLine. Each
 * list gets its own renderer instance, built with true for the left and false for the right, and
 * the two scroll panes are synchronized. showDiff clears old rows first, so each call replaces the
 * view.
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

// Side-by-side list view of a line-based text diff.
// Line kinds passed to DiffLine: 0 unchanged, 1 added, 2 deleted, 3 changed.
public final class DiffListPanel {
    private final @NonNull JSplitPane splitPane;

    private final JList<DiffLine> leftList = new JList<>();
    private final JList<DiffLine> rightList = new JList<>();
    private final DefaultListModel<DiffLine> leftModel;
    private final DefaultListModel<DiffLine> rightModel;

    public DiffListPanel() {
        leftList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        rightList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        leftList.setCellRenderer(new DiffLineCellRenderer(true));
        rightList.setCellRenderer(new DiffLineCellRenderer(false));

        leftModel = new DefaultListModel<>();
        rightModel = new DefaultListModel<>();
        leftList.setModel(leftModel);
        rightList.setModel(rightModel);

        final JScrollPane leftScroll = new JScrollPane(leftList);
        final JScrollPane rightScroll = new JScrollPane(rightList);
        final JPanel leftPanel = new JPanel(new BorderLayout());
        final JPanel rightPanel = new JPanel(new BorderLayout());

        leftPanel.add(leftScroll, BorderLayout.CENTER);
        rightPanel.add(rightScroll, BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
        splitPane.setResizeWeight(0.5);

        ScrollPaneSynchronizer.synchronize(leftScroll, rightScroll);
    }

    /**
     * Walks the chunks in order with cursors i and j into the left and right arrays. Before each
     * chunk, the lines up to its start are paired as unchanged, and the chunk itself emits
     * deleted, added or changed rows. Lines left after the last chunk are paired as unchanged. An
     * end of -1 marks an empty side of a chunk.
     */
    public void showDiff(final Object[] leftLines, final Object[] rightLines, final List<Difference> chunks) {
        clear();

        final List<DiffLine> diffLines = new ArrayList<>(Math.max(leftLines.length, rightLines.length));
        int i = 0;
        int j = 0;

        for (final Difference chunk : chunks) {
            final int origFrom = chunk.getDeletedStart();
            final int origTo = chunk.getDeletedEnd();
            final int revFrom = chunk.getAddedStart();
            final int revTo = chunk.getAddedEnd();

            // A chunk with both ends -1 matches none of these flags and emits no rows of its own.
            final boolean isAdded = origTo == -1 && revTo != -1;
            final boolean isDeleted = revTo == -1 && origTo != -1;
            final boolean isModified = origTo != -1 && revTo != -1;

            // Copy unchanged lines
            while (i < origFrom || j < revFrom) {
                final boolean hasLeft = i < origFrom;
                final Object left = hasLeft ? leftLines[i++] : null;
                final boolean hasRight = j < revFrom;
                final Object right = hasRight ? rightLines[j++] : null;

                // When one side's gap is longer, the other side gets null with index -1, so rows
                // stay aligned by count rather than by content.
                diffLines.add(new DiffLine(left, hasLeft ? i - 1 : -1, right, hasRight ? j - 1 : -1, 0));
            }

            // Handle deleted
            if (isDeleted) {
                for (int k = origFrom; k <= origTo; k++) {
                    diffLines.add(new DiffLine(leftLines[k], k, null, -1, 2));
                }
                i = origTo + 1;
            } else if (isAdded) {
                for (int k = revFrom; k <= revTo; k++) {
                    diffLines.add(new DiffLine(null, -1, rightLines[k], k, 1));
                }
                j = revTo + 1;
            } else if (isModified) {
                while (i <= origTo || j <= revTo) {
                    final boolean hasLeft = i <= origTo;
                    final Object left = hasLeft ? leftLines[i++] : null;
                    final boolean hasRight = j <= revTo;
                    final Object right = hasRight ? rightLines[j++] : null;

                    diffLines.add(new DiffLine(left, hasLeft ? i - 1 : -1, right, hasRight ? j - 1 : -1, 3));
                }
            }
        }

        // Copies whatever follows the last chunk on either side, padding the shorter side with
        // null.
        while (i < leftLines.length || j < rightLines.length) {
            final boolean hasLeft = i < leftLines.length;
            final Object left = hasLeft ? leftLines[i++] : null;
            final boolean hasRight = j < rightLines.length;
            final Object right = hasRight ? rightLines[j++] : null;

            diffLines.add(new DiffLine(left, hasLeft ? i - 1 : -1, right, hasRight ? j - 1 : -1, 0));
        }

        for (final DiffLine diffLine : diffLines) {
            leftModel.addElement(diffLine);
            rightModel.addElement(diffLine);
        }

        // The divider is reset to the middle after each load.
        splitPane.setDividerLocation(0.5);
    }

    public @NonNull JComponent getComponent() {
        return splitPane;
    }

    public void clear() {
        leftModel.clear();
        rightModel.clear();
    }
}
