/*
 * Wraps a tree table model so that two trees can be shown row-aligned side by side. create
 * flattens both models into row lists, diffs them, and builds a left and a right wrapper from the
 * same Difference list. Each constructor walks the differences, records which of its own nodes
 * were added or changed, and inserts placeholder DiffTreeNode holes where only the other tree has
 * rows. The navigation methods splice those holes into the delegate's children by position.
 * Values, columns, root and listeners come straight from the delegate, and the marks and holes are
 * only written during construction.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import lombok.extern.slf4j.Slf4j;

import org.incava.util.diff.Difference;
import org.incava.util.diff.Diff;

@Slf4j
public final class DiffTreeTableModel implements TreeTableModel2 {
    private final TreeTableModel2 delegate;

    public static DiffTreeTableModel[] create(TreeTableModel2 tableModel1, TreeTableModel2 tableModel2) {
        return create(tableModel1, tableModel2, null);
    }

    /**
     * Index 0 holds the wrapper of tableModel1 and index 1 that of tableModel2. Deleted ranges
     * index rows1 and added ranges index rows2, so the second wrapper gets the lists swapped and
     * leftModel false, and its constructor swaps the ranges back.
     */
    public static DiffTreeTableModel[] create(TreeTableModel2 tableModel1, TreeTableModel2 tableModel2, Comparator<TreeTableRow> comparator) {
        final List<TreeTableRow> rows1 = TreeTableRow.collectRows(tableModel1);
        final List<TreeTableRow> rows2 = TreeTableRow.collectRows(tableModel2);

        if (comparator == null) {
            comparator = new NodeComparator();
        }
        final Diff<TreeTableRow> diff = new Diff<TreeTableRow>(rows1, rows2, comparator);
        final List<Difference> diffs = diff.diff();
        final DiffTreeTableModel model1 = new DiffTreeTableModel(tableModel1, diffs, rows1, rows2, true);
        final DiffTreeTableModel model2 = new DiffTreeTableModel(tableModel2, diffs, rows2, rows1, false);

        return new DiffTreeTableModel[]{
                model1,
                model2
        };
    }

    /**
     * rows1 is always this wrapper's own row list and rows2 the other side's.
     */
    private DiffTreeTableModel(
            TreeTableModel2 delegate,
            List<Difference> diffs,
            List<TreeTableRow> rows1,
            List<TreeTableRow> rows2,
            boolean leftModel) {
        this.delegate = delegate;

        for (final Difference diff : diffs) {
            // An end of -1 marks an empty range, so at most one of added, removed and changed
            // holds for a Difference.
            boolean added = diff.getDeletedEnd() == -1 && diff.getAddedEnd() != -1;
            boolean removed = diff.getAddedEnd() == -1 && diff.getDeletedEnd() != -1;
            boolean changed = diff.getAddedEnd() != -1 && diff.getDeletedEnd() != -1;

            int start1 = diff.getDeletedStart();
            int end1 = diff.getDeletedEnd();
            int start2 = diff.getAddedStart();
            int end2 = diff.getAddedEnd();

            // The own-list insertion point of a pure addition is the start of the empty range on
            // this side; the holes copy the shape of the other side's rows and are tagged type 2.
            if (!leftModel && removed || leftModel && added) {
                // Rows exist only in the other model: insert holes here
                insertHoles(
                        leftModel ? start1 : start2,
                        (leftModel ? start2 : start1),
                        leftModel ? end2 : end1,
                        2,
                        rows1, rows2);

            } else if (!leftModel && added || leftModel && removed) {
                // Rows exist only in this model
                int start, end;
                if (leftModel) {
                    start = start1;
                    end = end1;
                } else {
                    start = start2;
                    end = end2;
                }
                // Every ancestor above each own row is also marked, so those ancestors report 99
                // unless they carry a mark of their own.
                for (int i = start; i <= end; i++) {
                    final TreeTableRow row = rows1.get(i);
                    addedNodes.add(row.getValue());
                    markAncestors(row.getParent());
                }

            } else if (changed) {
                // Mark the changed rows
                int start, end;
                if (leftModel) {
                    start = start1;
                    end = end1;
                } else {
                    start = start2;
                    end = end2;
                }
                for (int i = start; i <= end; i++) {
                    final TreeTableRow row = rows1.get(i);
                    changedNodes.add(row.getValue());
                    markAncestors(row.getParent());
                }

                // Pad with holes when the other side's changed run is longer
                int start3, end3;
                if (leftModel) {
                    start3 = start2;
                    end3 = end2;
                } else {
                    start3 = start1;
                    end3 = end1;
                }

                // end44 is the other-side index paired with this side's last changed row. Example:
                // own run 5..6 and other run 10..13 give end44 = 11, so holes for other rows
                // 12..13 go in at own position 7; if the other run is not longer, nothing is
                // padded.
                int end44 = start3 + end - start;
                if (end3 > end44) {
                    insertHoles(end + 1, end44 + 1, end3, 3, rows1, rows2);
                }
            }
        }
    }
	
	/**
	 * Field initializers run before the constructor body even though they are declared after it,
	 * so these collections exist when the constructor fills them. holesByParent maps a delegate
	 * node to the holes among its children, each keyed by startLine, its position in the merged
	 * child list.
	 */
	private final Map<Object, List<DiffTreeNode>> holesByParent = new HashMap<>();
	private final Set<Object> changedNodes = new HashSet<>();
	private final Set<Object> addedNodes = new HashSet<>();
	private final Set<Object> ancestorNodes = new HashSet<>();

	/**
	 * Climbing stops at the first node already marked, so shared ancestors are visited once.
	 */
	private void markAncestors(TreeTableRow row) {
		if (row != null && !ancestorNodes.contains(row.getValue())) {
			ancestorNodes.add(row.getValue());
			markAncestors(row.getParent());
		}
	}
	
	private void insertHoles(int lineNo, int startLine, int endLine,
			int type, List<TreeTableRow> rows1, List<TreeTableRow> rows2) {
		// Hole rows keep both trees aligned where only the other side has rows
		insertHoleRuns(lineNo, startLine, startLine, endLine, type, rows1, rows2);
	}
	
	/**
	 * lineNo is the own-list position the holes go before, and startLine..endLine are the
	 * other-side rows they mirror. end is the first row of the calling run, equal to startLine on
	 * the first call, so a restarted run measures its depth against the row just before the run
	 * that led to it.
	 */
	private void insertHoleRuns(int lineNo, int end, int startLine, int endLine,
			int type, List<TreeTableRow> rows1, List<TreeTableRow> rows2) {
        final TreeTableRow firstRow = rows2.get(startLine);
		final Object firstParent = firstRow.getParent();
		// With startLine 0 there is no previous row, and the holes go in as siblings of lastRow.
		final int depthChange = startLine > 0? firstRow.getDepth() - rows2.get(end - 1).getDepth() : 0;
		final TreeTableRow lastRow = rows1.get(lineNo - 1);

		TreeTableRow parent;
		int index;
		if (depthChange > 0) {
            // Insert as parent's first child
			parent = lastRow;
			index = 0;
		} else if (depthChange == 0) {
            // Insert as last row's sibling
			parent = lastRow.getParent();
			// This wrapper's getIndexOfChild is used, so holes already placed under the parent
			// count toward the position.
			index = getIndexOfChild(parent.getValue(), lastRow.getValue()) + 1;
		} else {
			// For a drop of 2, ancestor1 ends as lastRow's grandparent and the holes follow it
			// among its parent's children; when ancestor1 is the root, they are appended as its
			// last children.
			TreeTableRow ancestor1 = lastRow;
			for (int j = 0; j < -depthChange; j++) {
				ancestor1 = ancestor1.getParent();
			}
			parent = ancestor1.getParent();
			if (parent == null) {
				parent = ancestor1;
				index = getChildCount(parent.getValue());
			} else {
				index = getIndexOfChild(parent.getValue(), ancestor1.getValue()) + 1;
			}
		}

		markAncestors(parent);

        final Map<TreeTableRow, DiffTreeNode> insertedNodes = new HashMap<>();
		// Rows sharing the first row's parent become holes at consecutive positions under the
		// chosen parent, and rows whose parent already has a hole become child holes. The first
		// row that fits neither case hands the rest of the range to a new run.
		for (int i = startLine; i <= endLine; i++) {
			TreeTableRow row2 = rows2.get(i);
			// Parents are compared by reference, not with equals.
			if (row2.getParent() == firstParent) {
				DiffTreeNode hole = addHole(parent.getValue(), index++, type);
				insertedNodes.put(row2, hole);
				
			} else if (insertedNodes.containsKey(row2.getParent())) {
				DiffTreeNode parent1 = insertedNodes.get(row2.getParent());
				DiffTreeNode hole = new DiffTreeNode(parent1.getChildren().size(), type);
                insertedNodes.put(row2, hole);
				parent1.addChild(hole);
				
			} else {
				// Parent has no hole yet: start a new run from this row
				insertHoleRuns(lineNo, startLine, i, endLine, type, rows1, rows2);
				break;
			}
		}
	}
		
	private static DiffTreeNode findHole(List<DiffTreeNode> holes, int index) {
		for (final DiffTreeNode node : holes) {
			if (node.startLine == index) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Holes are kept in creation order. A taken position pushes the new hole to the next free one
	 * and logs a warning; for example, holes at 2 and 3 move a request for 2 to 4.
	 */
	private DiffTreeNode addHole(Object value, int index, int type) {
		List<DiffTreeNode> holes = holesByParent.get(value);
		if (holes == null) {
			holes = new ArrayList<>();
			holesByParent.put(value, holes);
		}
		while (findHole(holes, index) != null) {
			if (log.isWarnEnabled()) {
				log.warn("Conflict with existing hole at " + index + " in " + value);
			}
			index++;
		}
		final DiffTreeNode node = new DiffTreeNode(index, type);
		holes.add(node);
		return node;
	}
	
	// 3: changed, 1: added, 99: ancestor of a change, 0: unchanged
	public final int getChangeType(Object value) {
		// The checks run in this order, so a node that is both changed and an ancestor reports 3,
		// and a hole never consults the sets.
		if (value instanceof DiffTreeNode) {
			return ((DiffTreeNode)value).getEndLine();
		} else if (changedNodes.contains(value)) {
			return 3;
		} else if (addedNodes.contains(value)) {
			return 1;
		} else if (ancestorNodes.contains(value)) {
			return 99;
		} else {
			return 0;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Forwarder
	/////////////////////////////////////////////////////////////////////////
	@Override
	public final Object getChild(Object parent, int i) {
		if (parent instanceof DiffTreeNode) {
			final DiffTreeNode node = (DiffTreeNode)parent;
			return node.getChildren().get(i);
		} else {
			final List<DiffTreeNode> holes = holesByParent.get(parent);
			if (holes == null || holes.isEmpty()) {
				return delegate.getChild(parent, i);
			} else {
				// Holes are walked in list order, and each one passed shifts the delegate index
				// down by one; this relies on ascending positions. Example: holes at 1 and 3 over
				// delegate children A, B, C give A, hole, B, hole, C for i = 0..4.
				int counter = 0;
				for (final DiffTreeNode hole : holes) {
					if (i < hole.startLine) {
						return delegate.getChild(parent, i - counter);
					} else if (i == hole.startLine) {
						return hole;
					} else {
						counter++;
					}
				}
				return delegate.getChild(parent, i - counter);
			}
		}
	}

	@Override
	public final int getChildCount(Object parent) {
		if (parent instanceof DiffTreeNode) {
			final DiffTreeNode node = (DiffTreeNode)parent;
			return node.getChildren().size();
		} else {
			final List<DiffTreeNode> holes = holesByParent.get(parent);
			if (holes == null || holes.isEmpty()) {
				return delegate.getChildCount(parent);
			} else {
				// Each hole under this parent adds one row, and child holes are counted under
				// their own hole instead.
				return delegate.getChildCount(parent) + holes.size();
			}
		}
	}

	@Override
	public final boolean isLeaf(Object node) {
		if (node instanceof DiffTreeNode) {
			final DiffTreeNode dnode = (DiffTreeNode)node;
			return dnode.getChildren().isEmpty();
		} else {
			final List<?> holes = holesByParent.get(node);
			if (holes == null || holes.isEmpty()) {
				return delegate.isLeaf(node);
			}
			// A node with holes under it has children even if the delegate calls it a leaf.
			return false;
		}
	}

	@Override
	public final int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof DiffTreeNode) {
			final DiffTreeNode node = (DiffTreeNode)parent;
			return node.getChildren().indexOf(child);
		} else {
			final List<DiffTreeNode> holes = holesByParent.get(parent);
			if (holes == null || holes.isEmpty()) {
				return delegate.getIndexOfChild(parent, child);
			} else {
				// A hole is found by identity and reported at its stored position; a hole that
				// belongs to another parent gives -1.
				if (child instanceof DiffTreeNode) {
					for (final DiffTreeNode hole : holes) {
						if (hole == child) {
							return hole.getStartLine();
						}
					}
					return -1;
				} else {
					int index = delegate.getIndexOfChild(parent, child);
					if (index == -1) {
						return -1;
					}
					// This maps a delegate index forward past holes, mirroring getChild. With
					// holes at 1 and 3, delegate index 1 becomes 2 and index 2 becomes 4.
					int counter = 0;
					for (final DiffTreeNode hole : holes) {
						if (index + counter < hole.startLine) {
							return index + counter;
						}
						counter++;
					}
					return index + counter;
				}
			}
		}
	}

	@Override
	public final Object getValueAt(Object node, int column) {
		// Holes carry no cell data: they show null, ignore edits and are never editable.
		if (node instanceof DiffTreeNode) {
			return null;
		} else {
			return delegate.getValueAt(node, column);
		}
	}

	@Override
	public final void setValueAt(Object value, Object node, int column) {
		if (node instanceof DiffTreeNode) {
			return;
		} else {
			delegate.setValueAt(value, node, column);
		}
	}

	@Override
	public final boolean isCellEditable(Object node, int column) {
		if (node instanceof DiffTreeNode) {
			return false;
		} else {
			return delegate.isCellEditable(node, column);
		}
	}

	@Override
	public final Class<?> getColumnClass(int column) {
		return delegate.getColumnClass(column);
	}

	@Override
	public final int getColumnCount() {
		return delegate.getColumnCount();
	}

	@Override
	public final String getColumnName(int column) {
		return delegate.getColumnName(column);
	}

	@Override
	public final void addTreeModelListener(TreeModelListener l) {
		delegate.addTreeModelListener(l);
	}

	@Override
	public final Object getRoot() {
		return delegate.getRoot();
	}

	@Override
	public final void removeTreeModelListener(TreeModelListener l) {
		delegate.removeTreeModelListener(l);
	}

	@Override
	public final void valueForPathChanged(final TreePath path, final Object newValue) {
		delegate.valueForPathChanged(path, newValue);
	}
}
