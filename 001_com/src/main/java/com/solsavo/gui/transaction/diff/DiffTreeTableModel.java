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

import org.incava.util.diff.Diff;
import org.incava.util.diff.Difference;

/**
 * Tree table model wrapping a delegate model. It marks the nodes that differ
 * from another tree and adds holes where nodes are missing.
 */
@Slf4j
public final class DiffTreeTableModel implements TreeTableModel2 {

  // Delegate model
  private final TreeTableModel2 delegate;

  // Tree nodes added to this tree model (nodes that never existed)
  private final Map<Object, List<DiffHole>> holesByParent = new HashMap<Object, List<DiffHole>>();

  // Cached changed nodes
  private final Set<Object> changedNodes = new HashSet<Object>();
  /**
   * getKind tests changedNodes, then addedNodes, then ancestorNodes, so a node held in more than
   * one set reports the first match.
   */
  private final Set<Object> addedNodes = new HashSet<Object>();
  private final Set<Object> ancestorNodes = new HashSet<Object>();

  /**
   * Diffs the two trees.
   *
   * @param left  The first tree
   * @param right The second tree
   * @return An array of two models, the first one for the left tree and the second one for the right tree
   * @see DiffTreeTableModel
   */
  public static DiffTreeTableModel[] diff(TreeTableModel2 left, TreeTableModel2 right) {
    return diff(left, right, null);
  }

  /**
   * Diffs the two trees.
   *
   * @param dataComparator A data comparator to compare the rows or <code>null</code>
   *                       to use the default <code>DiffLineComparator</code>
   * @return An array of two models, the first one for the left tree and the second one for the right tree
   * @see DiffTreeTableModel
   */
  public static DiffTreeTableModel[] diff(TreeTableModel2 left, TreeTableModel2 right, Comparator<DiffNode> dataComparator) {
    // Both trees become pre-order row lists, and every index in the ops refers to a position in
    // these lists.
    List<DiffNode> leftRows = DiffNode.flatten(left);
    List<DiffNode> rightRows = DiffNode.flatten(right);

    if (dataComparator == null) {
      dataComparator = new DiffLineComparator();
    }
    Diff<DiffNode> diff = new Diff<DiffNode>(leftRows, rightRows, dataComparator);
    List<Difference> ops = diff.diff();

    // Both models get the same ops with source and target swapped. The left flag tells each
    // constructor which index pair belongs to its own rows.
    DiffTreeTableModel leftModel = new DiffTreeTableModel(left, ops, leftRows, rightRows, /*left=*/true);
    DiffTreeTableModel rightModel = new DiffTreeTableModel(right, ops, rightRows, leftRows, /*left=*/false);

    return new DiffTreeTableModel[]{leftModel, rightModel};
  }

  /**
   * All marks and holes are computed once here, so later edits to the delegate are not reflected
   * in getKind or in hole positions.
   */
  private DiffTreeTableModel(TreeTableModel2 delegate,
                             List<Difference> ops,
                             List<DiffNode> source,
                             List<DiffNode> target,
                             boolean left) {
    this.delegate = delegate;

    // Transform the operations into refs inside the model (changed nodes or holes)
    for (Difference op : ops) {
      int sAnchor = op.getDeletedStart();
      int sMatch = op.getDeletedEnd();
      int tAnchor = op.getAddedStart();
      int tMatch = op.getAddedEnd();

      // A -1 index means that side has no rows in this op. When both are -1, none of the three
      // flags is set and the op is skipped.
      boolean sNew = sMatch == -1 && tMatch != -1;
      boolean sRemoved = tMatch == -1 && sMatch != -1;
      boolean match = tMatch != -1 && sMatch != -1;

      // The rows exist only in the other tree, so kind 2 holes for them are inserted into this
      // tree after this side's anchor index.
      if ((sRemoved && !left) || (sNew && left)) {
        // Get last node match (anchor)
        fillHoles(left ? sAnchor : tAnchor,
                  left ? tAnchor : sAnchor,
                  left ? tMatch : sMatch,
                  2, source, target);
      } else if ((sNew && !left) || (sRemoved && left)) {
        // The rows exist only in this tree: the inclusive range s..e is marked added (kind 1), and
        // their ancestors kind 99.
        int s = left ? sAnchor : tAnchor;
        int e = left ? sMatch : tMatch;
        for (int i = s; i <= e; i++) {
          DiffNode n = source.get(i);
          addedNodes.add(n.getNode());
          markAncestors(n.getParent());
        }
      } else if (match) {
        // This element matched, but maybe there is more than one element matching?
        // if nodes matched, verify if any is not matching
        int s = left ? sAnchor : tAnchor;
        int e = left ? sMatch : tMatch;
        // Every row of a matched range is marked changed (kind 3), together with its ancestors.
        for (int i = s; i <= e; i++) {
          // Mark changed node
          DiffNode n = source.get(i);
          changedNodes.add(n.getNode());
          markAncestors(n.getParent());
        }

        int s1 = left ? tAnchor : sAnchor;
        int e1 = left ? tMatch : sMatch;
        // l is the other-side row paired with this side's last row. For example, s=4, e=5 and
        // s1=10 give l=11; with e1=13, other rows 12..13 have no partner and become kind 3 holes
        // anchored after row 5.
        int l = s1 + e - s;
        if (e1 > l) {
          // We have extra holes too
          fillHoles(e + 1, l + 1, e1, 3, source, target);
        }

      }
    }

  }

  /**
   * The walk stops at the first node already marked, because every marked node had all its
   * ancestors marked by the same loop. A null start, such as the root's parent, marks nothing.
   */
  private void markAncestors(DiffNode diffNode) {
    DiffNode n = diffNode;
    while (n != null && !ancestorNodes.contains(n.getNode())) {
      ancestorNodes.add(n.getNode());
      n = n.getParent();
    }
  }

  /**
   * Adds holes for the target nodes that have no counterpart in this tree.
   *
   * @param nstart Index in the source nodes just after the node anchoring the holes
   * @param from   The first target node to add a hole for
   * @param to     The last target node to add a hole for
   */
  private void fillHoles(int nstart, int from, int to, int kind, List<DiffNode> source, List<DiffNode> target) {
    // pfrom starts as the first hole row; the row before it sets the depth step for this call and
    // for every recursive level.
    fillHolesFrom(nstart, from, from, to, kind, source, target);
  }

  private void fillHolesFrom(int nstart, int pfrom, int from, int to, int kind, List<DiffNode> source, List<DiffNode> target) {
    // Add hole to this value
    DiffNode fromNode = target.get(from);
    DiffNode fromParent = fromNode.getParent();
    // What is the depth difference?
    int dDepth;
    // The depth step from the row before pfrom decides placement. Deeper places the holes as
    // children of the anchor, equal places them as siblings after it, and shallower climbs -dDepth
    // levels first.
    if (from > 0) {
      DiffNode prev = target.get(pfrom - 1);
      dDepth = (fromNode.getDepth() - prev.getDepth());
    } else {
      dDepth = 0;
    }

    DiffNode parentAnchor;
    int holePos;
    // nstart must be at least 1, because the anchor is the source row just before it.
    DiffNode anchorNode = source.get(nstart - 1);
    if (dDepth > 0) {
      // Added children
      parentAnchor = anchorNode;
      holePos = 0;
    } else if (dDepth == 0) {
      // Added sibling to anchorNode
      parentAnchor = anchorNode.getParent();
      // This model's getIndexOfChild counts holes already added, so new holes land after earlier
      // holes next to the anchor.
      holePos = getIndexOfChild(parentAnchor.getNode(), anchorNode.getNode()) + 1;
    } else {
      // We need to find an ancestor such that dDepth == 0
      DiffNode a = anchorNode;
      for (int i = 0; i < -dDepth; i++) {
        a = a.getParent();
      }
      parentAnchor = a.getParent();
      if (parentAnchor != null) {
        holePos = getIndexOfChild(parentAnchor.getNode(), a.getNode()) + 1;
      } else {
        // Grand parent is the root
        parentAnchor = a;
        // When the climb reaches the root, the holes are appended after all its current children,
        // existing holes included.
        holePos = getChildCount(parentAnchor.getNode());
      }
    }

    // The holes' parent and all its ancestors become kind 99, so collapsed rows show that
    // something below them differs.
    markAncestors(parentAnchor);

    // There may be more than one level of added nodes. Holes created for nested
    // nodes are tracked in 'holeMap' so they can be added as children of their
    // parent hole. This relies on the rows being flattened depth first.
    Map<DiffNode, DiffHole> holeMap = new HashMap<DiffNode, DiffHole>();

    // Add the siblings relative to parentAnchor
    for (int i = from; i <= to; ) {
      DiffNode vChild = target.get(i);
      // Rows sharing the first hole row's parent become holes under parentAnchor at consecutive
      // positions; deeper rows go under the hole made for their parent.
      if (vChild.getParent() == fromParent) {
        DiffHole hole = addHole(parentAnchor.getNode(), holePos, kind);
        holePos++;
        holeMap.put(vChild, hole);
        i++;
      } else {
        // The current node is not at the same level, maybe it's an ancestor
        // for which we already created a hole
        if (holeMap.containsKey(vChild.getParent())) {
          DiffHole vParent = holeMap.get(vChild.getParent());
          // Create hole in *vParent*
          DiffHole hole = new DiffHole(vParent.getChildren().size(), kind);
          holeMap.put(vChild, hole);
          vParent.addChild(hole);
          i++;
        } else {
          // We have finished processing this level, recurse
          fillHolesFrom(nstart, pfrom, i, to, kind, source, target);
          // The recursive call above has already placed rows i..to with a fresh holeMap and a
          // recomputed depth step, reusing the same anchor, so this level must stop here.
          return;
        }
      }
    }
  }

  // Find a hole with the same start value in a list
  private static DiffHole findHole(List<DiffHole> holes, int start) {
    for (DiffHole hole : holes) {
      if (hole.start == start) {
        return hole;
      }
    }
    return null;
  }

  private DiffHole addHole(Object parent, int pos, int kind) {
    List<DiffHole> list = holesByParent.get(parent);
    if (list == null) {
      list = new ArrayList<DiffHole>();
      holesByParent.put(parent, list);
    }
    // Hole positions stay unique per parent: a taken position pushes the new hole one further and
    // logs a warning.
    while (findHole(list, pos) != null) {
      if (log.isWarnEnabled()) {
        log.warn("Conflict with existing hole at " + pos + " in " + parent);
      }
      pos++;
    }
    DiffHole hole = new DiffHole(pos, kind);
    list.add(hole);
    return hole;
  }

  //////////////////////////////////////////////////////////////////////////////////////
  ///
  /// TreeTableModel2
  ///
  //////////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the kind of a node: the kind of a hole, 3 for changed nodes,
   * 1 for added nodes, 99 for ancestors of changes and 0 otherwise.
   */
  public final int getKind(Object node) {
    if (node instanceof DiffHole) {
      return ((DiffHole) node).getEnd();
    } else if (changedNodes.contains(node)) {
      return 3;
    } else if (addedNodes.contains(node)) {
      return 1;
    } else if (ancestorNodes.contains(node)) {
      return 99;
    } else {
      return 0;
    }
  }

  /**
   * Returns the child of <code>parent</code> at index <code>index</code>
   * in the parent's
   * child array.  <code>parent</code> must be a node previously obtained
   * from this data source. This should not return null
   * if <code>index</code>
   * is a valid index for <code>parent</code> (that is <code>index &gt;= 0 &amp;&amp;
   * index &lt; getChildCount(parent</code>)).
   */
  @Override
  public final Object getChild(Object parent, int index) {
    // Holes sit at their start index among the merged children, and delegate indices shift down by
    // the holes passed. With one hole at 1, index 0 is delegate 0, index 1 is the hole and index 2
    // is delegate 1.
    if (parent instanceof DiffHole) {
      return ((DiffHole) parent).getChildren().get(index);
    } else {
      List<DiffHole> list = holesByParent.get(parent);
      if (list == null || list.isEmpty()) {
        return delegate.getChild(parent, index);
      }

      int i = 0;
      for (DiffHole hole : list) {
        if (index < hole.start) {
          return delegate.getChild(parent, index - i);
        } else if (index == hole.start) {
          return hole;
        }
        i++;
      }

      return delegate.getChild(parent, index - i);
    }
  }

  /**
   * Returns the number of children of <code>parent</code>.  Returns 0
   * if the node
   * is a leaf or if it has no children.  <code>parent</code> must be a
   * node previously obtained from this data source.
   */
  @Override
  public final int getChildCount(Object parent) {
    if (parent instanceof DiffHole) {
      return ((DiffHole) parent).getChildren().size();
    } else {
      List<DiffHole> list = holesByParent.get(parent);
      if (list == null || list.isEmpty()) {
        return delegate.getChildCount(parent);
      } else {
        return delegate.getChildCount(parent) + list.size();
      }
    }
  }

  /**
   * Returns true if <code>node</code> is a leaf.  It is possible for
   * this method to
   * return false even if <code>node</code> has no children.
   * A directory in a filesystem, for example,
   * may contain no files; the node representing
   * the directory is not a leaf, but it also has no children.
   */
  @Override
  public final boolean isLeaf(Object node) {
    if (node instanceof DiffHole) {
      return ((DiffHole) node).getChildren().isEmpty();
    } else {
      List<DiffHole> list = holesByParent.get(node);
      if (list == null || list.isEmpty()) {
        return delegate.isLeaf(node);
      }
      // A node that has holes is never a leaf, even when the delegate reports one.
      return false;
    }
  }

  /**
   * Returns the index of child in parent.
   */
  @Override
  public final int getIndexOfChild(Object parent, Object child) {
    if (parent instanceof DiffHole) {
      return ((DiffHole) parent).getChildren().indexOf(child);
    } else {
      List<DiffHole> list = holesByParent.get(parent);
      if (list == null || list.isEmpty()) {
        // No conflict, we can delegate to wrapped model
        return delegate.getIndexOfChild(parent, child);
      } else {
        if (child instanceof DiffHole) {
          for (DiffHole hole : list) {
            if (hole == child) {
              // The hole's position among the parent's children
              return hole.getStart();
            }
          }
          // Should not happen
          return -1;
        } else {
          int idx = delegate.getIndexOfChild(parent, child);
          if (idx == -1) {
            return -1;
          }
          // Shift by the number of holes placed before this child
          int i = 0;
          for (DiffHole h : list) {
            if (idx + i < h.start) {
              return idx + i;
            }
            i++;
          }
          return idx + i;
        }
      }
    }
  }

  /**
   * Returns the value to be displayed for node <code>node</code>,
   * at column number <code>column</code>.
   */
  @Override
  public final Object getValueAt(Object node, int column) {
    if (node instanceof DiffHole) {
      // Holes have no values
      return null;
    } else {
      return delegate.getValueAt(node, column);
    }
  }

  /**
   * Sets the value to be displayed for node <code>node</code>,
   * at column number <code>column</code>.
   */
  @Override
  public final void setValueAt(Object value, Object node, int column) {
    // Edits to holes are ignored.
    if (node instanceof DiffHole) {
      return;
    } else {
      delegate.setValueAt(value, node, column);
    }
  }

  /**
   * Returns true if the cell at <code>column</code>
   * and <code>node</code> is editable.
   * Otherwise, <code>setValueAt</code>
   * on the cell will not change the value of that cell.
   */
  @Override
  public final boolean isCellEditable(Object node, int column) {
    if (node instanceof DiffHole) {
      // Nothing is editable here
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
    // Listeners are registered on the delegate, and its events are passed on with no adjustment
    // for holes.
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
  public final void valueForPathChanged(TreePath path, Object newValue) {
    delegate.valueForPathChanged(path, newValue);
  }

}
