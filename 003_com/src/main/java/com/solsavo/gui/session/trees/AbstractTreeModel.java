/*
 * Adapts a Session2 node hierarchy to Swing's TreeModel by caching each parent's displayed child
 * list in a weak map, filled from the model's own children the first time the view asks. Changes
 * reach the view through addChild, removeChild and updateNode, which change the cached lists and
 * send insert, remove or structure events to the listeners; resorting sends a selection-preserving
 * event type instead. Parents come from getParent and paths are built by walking up to the root,
 * so a node whose chain never reaches the root has no path. Subclasses can redirect child lists,
 * parents and list creation through the protected hooks.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.lib.tree.TreeTextConverter;
import com.solsavo.gui.utils.PathLabels;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

/** base session tree model */
public abstract class AbstractTreeModel implements TreeTextConverter, TreeModel {

  // the root ModelNode2
  protected @NonNull Session2 root;

  // map of ModelNode2 (key) and their children
  private Map<ModelNode2, List<ModelNode2>> childrenCache = new WeakHashMap<>();

  // all the tree model listeners
  final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Callbacks for applyToAncestors, each holding a back reference to this model; the change
   * notifier stands in once a walked-up parent turns out to have no cached list.
   */
  private final ChildInserter inserter = new ChildInserter(this);
  private final ChildRemover remover = new ChildRemover(this);
  private final ChildMover mover = new ChildMover(this);
  private final ChildChangeNotifier changeNotifier = new ChildChangeNotifier(this);

  public AbstractTreeModel(@NonNull final Session2 root) {
    super();
    this.root = root;
    // The root gets a cache entry at once, so a lookup that does not create lists still finds a
    // list for the root.
    this.childrenCache.put(this.root, new ArrayList<>());
  }

  public final void reload() {
    if (this.root != null) {
      // Drops every cached list, so each is rebuilt from the model the next time the view asks,
      // then reports the whole tree from the root as changed.
      this.childrenCache.clear();
      this.childrenCache.put(root, new ArrayList<>());
      fireStructureChanged(this.root, false);
    }
  }

  @Override
  public void addTreeModelListener(final TreeModelListener treeModelListener) {
    listeners.add(treeModelListener);
  }

  @Override
  public void removeTreeModelListener(final TreeModelListener treeModelListener) {
    listeners.remove(treeModelListener);
  }


  public final void sortChildren(
      final ModelNode2 parent,
      final Comparator<ModelNode2> comparator
  ) {
    // Without creation, so a parent whose list was never built is not sorted, but the
    // selection-preserving structure event is still sent.
    final List children = getChildren(parent, false);
    if (children != null) {
      final List<ModelNode2> newChildren;
      // A null comparator rebuilds the list through createChildList, giving its default order;
      // otherwise the current children are copied into a SomewhatSortedArrayList that orders them
      // with a NodeOrderComparator wrapping the comparator.
      if (comparator == null) {
        newChildren = createChildList(parent);
      } else {
        newChildren = new SomewhatSortedArrayList<>(new NodeOrderComparator(comparator));
        newChildren.addAll(children);
      }
      putChildren(parent, newChildren);
    }
    fireStructureChanged(parent, true);
  }

  /** inserts child into parent in the correct spot. returns true if the tree was updated */
  protected final boolean insertChild(
      final ModelNode2 parent,
      final List<ModelNode2> children,
      final ModelNode2 child
  ) {
    // A child already present is neither added again nor reported. Add goes through the list's own
    // add, which may place it anywhere, so the index for the event is looked up afterwards.
    if (children.contains(child)) {
      return false;
    } else {
      children.add(child);
      final int index = children.indexOf(child);
      final TreeModelEvent event = new TreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
      for (final TreeModelListener listener : listeners) {
        listener.treeNodesInserted(event);
      }
      return true;
    }
  }

  protected final void removeChildAt(final ModelNode2 parent, final List<ModelNode2> children, final int index, final boolean isResort) {
    final ModelNode2 child = children.remove(index);
    final TreeModelEvent event;
    // Removals that are part of a resort use the selection-preserving event so listeners can tell
    // them apart.
    if (isResort) {
      event = new SelectionPreservingTreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
    } else {
      event = new TreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
    }
    for (final TreeModelListener listener : listeners) {
      listener.treeNodesRemoved(event);
    }
  }

  protected final void fireNodeChanged(final ModelNode2 ModelNode2) {
    fireStructureChanged(ModelNode2, false);
  }

  private void fireStructureChanged(final ModelNode2 ModelNode2, final boolean isResort) {
    // A path-only event tells listeners the whole subtree under this node changed.
    final TreeModelEvent event = isResort ? new SelectionPreservingTreeModelEvent(this, getPath(ModelNode2)) : new TreeModelEvent(this, getPath(ModelNode2));
    for (final TreeModelListener listener : listeners) {
      listener.treeStructureChanged(event);
    }
  }

  // walks up until a parent with cached children is found; ancestors above the first one get the change callback
  private void applyToAncestors(
      ModelNode2 parent,
      final ModelNode2 node,
      TreeChildCallback callback
  ) {
    ModelNode2 child = node;
    // Each pass moves one level up, and the loop ends when the parent has no path. Example: a host
    // is added under a path node whose list was never built. The first pass finds no cached list
    // there, switches to the change notifier and moves up. At the grandparent, which has a list,
    // the notifier is handed the path node, so the view hears that a row it shows changed instead
    // of getting an insert for a row it never loaded.
    for (TreePath path; (path = getPath(parent)) != null; child = parent, parent = getParent(parent)) {
      final List<ModelNode2> children;
      if ((children = getChildren(parent, false)) != null) {
        callback.onChildInserted(path, children, child);
        return;
      } else {
        callback = changeNotifier;
      }
    }
  }

  public void addChild(final ModelNode2 parent, final ModelNode2 child) {
    applyToAncestors(parent, child, inserter);
  }

  public void removeChild(final ModelNode2 parent, final ModelNode2 child) {
    applyToAncestors(parent, child, remover);
    // Drops the removed node's own cached list, if it is not a leaf, so a later re-add rebuilds it
    // from the model.
    if (!isLeaf(child)) {
      this.childrenCache.remove(child);
    }
  }

  public final void updateNode(final ModelNode2 child) {
    ModelNode2 updatedNode = child;
    // Walks from the changed node up to the root. At each level where the cached list is a
    // SomewhatSortedArrayList and reports the node out of order at its index, the node is removed
    // with a selection-preserving event and reinserted, and the list puts it back in order.
    for (ModelNode2 parent; (parent = getParent(updatedNode)) != null; updatedNode = parent) {
      final List<ModelNode2> children;
      if ((children = getChildren(parent, false)) != null && children instanceof SomewhatSortedArrayList) {
        final int index = children.indexOf(updatedNode);
        if (!((SomewhatSortedArrayList)children).checkSorted(index)) {
          final int oldIndex;
          if ((oldIndex = children.indexOf(updatedNode)) >= 0) {
            removeChildAt(parent, children, oldIndex, true);
          }
          insertChild(parent, children, updatedNode);
        }
      }
    }

    // After any reordering, the mover callback is applied from the node's parent upward.
    applyToAncestors(getParent(child), child, mover);
  }

  TreeModelEvent createIndexEvent(final TreePath path, final List<ModelNode2> children, final ModelNode2 child) {
    final int index;
    // Gives null when the child is not in the list, so no event is built for a node the list does
    // not hold.
    if ((index = children.indexOf(child)) < 0) {
      return null;
    } else {
      return new TreeModelEvent(this, path, new int[] { index }, new Object[] { child });
    }
  }

  protected ModelNode2 getParent(final ModelNode2 child) {
    return child.getParent();
  }

  /**
   * Recursive: the root gives a one-element path, and any other node gives its parent's path plus
   * itself. The result is null when the node is null or some ancestor's getParent chain ends
   * before the root.
   */
  public final TreePath getPath(final ModelNode2 NodeNode2) {
    final TreePath parentPath;
    final ModelNode2 parent;
    if (NodeNode2 == null) {
      return null;
    } else if (NodeNode2 == this.root) {
      return new TreePath(NodeNode2);
    } else if ((parentPath = getPath(parent = getParent(NodeNode2))) == null) {
      return null;
    } else {
      return parentPath.pathByAddingChild(NodeNode2);
    }
  }

  // interface TreeModel
  @Override
  public Object getRoot() {
    return this.root;
  }

  @Override
  public int getChildCount(final Object node) {
    // The Swing accessors always allow list creation, so asking about a node the view has not seen
    // before builds and caches its list.
    return getChildren(((ModelNode2)node), true).size();
  }

  @Override
  public Object getChild(final Object node, final int index) {
    return getChildren(((ModelNode2)node), true).get(index);
  }

  @Override
  public int getIndexOfChild(final Object parent, final Object child) {

    return getChildren(((ModelNode2)parent), true).indexOf(child);

  }

  /**
   * With allowSynthetics false the result is null for a parent whose list was never built; the
   * update methods use this to tell which parents the view has loaded.
   */
  public List<ModelNode2> getChildren(final ModelNode2 parent, final boolean allowSynthetics) {
    List<ModelNode2> children = this.childrenCache.get(parent);
    if (children == null && allowSynthetics) {
      children = createChildList(parent);
      putChildren(parent, children);
    }
    return children;
  }

  protected void putChildren(final ModelNode2 node, final List<ModelNode2> children) {
    this.childrenCache.put(node, children);
  }

  protected List<ModelNode2> createChildList(final ModelNode2 parent) {
    // By default the model's children are wrapped in a PathsFirstList, which decides their order.
    return new PathsFirstList(this.getModelChildren(parent));
  }

  protected List<ModelNode2> getModelChildren(final ModelNode2 node) {
    return node.getChildren();
  }

  @Override
  public boolean isLeaf(final Object node) {
    // Only transaction records and providers are leaves; every other node counts as a branch even
    // when it has no children.
    return (node instanceof TransactionRecord || node instanceof TransactionProvider);
  }

  @Override
  public void valueForPathChanged(final TreePath path, final Object newValue) {
    // Editing values from the view is not supported.
    throw new UnsupportedOperationException();
  }

  // converts what the tree knows about to string representations of that
  @Override
  public String convertToText(
      final Object o,
      final boolean selected,
      final boolean expanded,
      final boolean leaf,
      final int row,
      final boolean hasFocus
  ) {
    // Transactions are shown by their PathLabels display name; every other type falls back to its
    // toString.
    if (o instanceof TransactionRecord) {
      return PathLabels.displayName((TransactionRecord)o);
    } else if (o instanceof TransactionProvider) {
      return PathLabels.displayName(((TransactionProvider)o).getTransaction());
    } else if (o instanceof Host2) {
      return o.toString();
    } else if (o instanceof PathNode) {
      return o.toString();
    } else {
      return o.toString();
    }
  }
}
