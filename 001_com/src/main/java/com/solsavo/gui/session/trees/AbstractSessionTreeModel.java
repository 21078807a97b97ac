/*
 * A Swing tree model over a Session2 root that loads each node's children on first request, caches
 * the lists per parent, and tells listeners about inserts, removals, re-sorts and refreshes.
 * insertNode, removeNode and refreshNode climb through parentOf to the nearest ancestor whose
 * children are already cached and apply a NodeAction there, so subtrees that were never loaded get
 * no per-child events. Paths are rebuilt from the root on each call, and a node whose chain does
 * not reach the root is skipped.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.lib.tree.TextTreeModel;
import com.solsavo.gui.utils.SessionLabels;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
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

public abstract class AbstractSessionTreeModel implements TextTreeModel, TreeModel {

    protected @NonNull Session2 root;

    /**
     * Weak keys let a parent's list go once the node is unreferenced elsewhere; a missing entry
     * means its children are not loaded.
     */
    private Map<ModelNode2, List<ModelNode2>> childCache = new WeakHashMap<ModelNode2, List<ModelNode2>>();

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being delivered
     * without breaking the loops below.
     */
    final List<TreeModelListener> listeners = new CopyOnWriteArrayList();

    /**
     * These actions go to applyToParents: the first from insertNode, the second from removeNode
     * and the third from refreshNode. The last one replaces any of them once the climb passes a
     * parent that has no cached children.
     */
    private final InsertNodeAction parentNotifier = new InsertNodeAction(this);

    private final RemoveNodeAction pathResolver = new RemoveNodeAction(this);

    private final ValueConverter structureNotifier = new ValueConverter(this);

    private final NodeChangedAction removalNotifier = new NodeChangedAction(this);

    public AbstractSessionTreeModel(@NonNull Session2 t) {
        this.root = t;
        // The root starts with an empty cached list rather than one from loadChildren, so its
        // children come from insertNode unless sortChildren is later called with a null
        // comparator.
        childCache.put(root, new ArrayList());
    }

    public final void reset() {
        if (root != null) {
            // Clears every cached list and seeds the root the same way as the constructor, then
            // reports that the whole tree changed.
            childCache.clear();
            childCache.put(root, new ArrayList());
            fireNodeChanged(root, false);
        }
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }
    
    @SuppressWarnings("unchecked")
    public final void sortChildren(ModelNode2 parent, Comparator<ModelNode2> comparator) {
        // Only a cached list is reordered; if the parent was never loaded there is nothing to
        // sort, but listeners still get a structure change.
        List<ModelNode2> orig = getChildren(parent, false);
        if (orig != null) {
            List<ModelNode2> list;
            if (comparator == null) {
                // A null comparator drops the cached order and reloads the children from
                // loadChildren into a new paths-first list.
                list = createChildList(parent);
            } else {
                list = (List<ModelNode2>) new SomewhatSortedArrayList(new NodeOrderComparator(comparator));
                list.addAll(orig);
            }
            cacheChildren(parent, list);
        }
        fireNodeChanged(parent, true);
    }

    protected final boolean insertChild(ModelNode2 parent, List<ModelNode2> list, ModelNode2 child) {
        // A duplicate returns false and fires nothing. The index is read back after add because
        // the list, not the caller, decides where the child goes.
        if (!list.contains(child)) {
            list.add(child);
            int index = list.indexOf(child);
            TreeModelEvent event = new TreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
            for (TreeModelListener listener : listeners) {
                listener.treeNodesInserted(event);
            }
            return true;
        }
        return false;
    }

    protected final boolean removeChild(ModelNode2 parent, List<ModelNode2> list, ModelNode2 child) {
        return removeChildNode(parent, list, child, false);
    }

    private boolean removeChildNode(ModelNode2 parent, List<ModelNode2> list, ModelNode2 child, boolean preserveSelection) {
        // A child that is not in the list returns false and fires nothing.
        int index = list.indexOf(child);
        if (index >= 0) {
            removeChildAt(parent, list, index, preserveSelection);
            return true;
        }
        return false;
    }

    protected final void removeChildAt(ModelNode2 parent, List<ModelNode2> list, int index, boolean preserveSelection) {
        ModelNode2 child = list.remove(index);
        TreeModelEvent event;
        if (preserveSelection) {
            event = new SelectionPreservingTreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
        } else {
            event = new TreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { child });
        }
        for (TreeModelListener listener : listeners) {
            listener.treeNodesRemoved(event);
        }
    }

    protected final void fireStructureChanged(ModelNode2 node) {
        fireNodeChanged(node, false);
    }

    private void fireNodeChanged(ModelNode2 node, boolean preserveSelection) {
        TreeModelEvent event;
        if (preserveSelection) {
            event = new SelectionPreservingTreeModelEvent(this, getPath(node));
        } else {
            event = new TreeModelEvent(this, getPath(node));
        }
        for (TreeModelListener listener : listeners) {
            listener.treeStructureChanged(event);
        }
    }

    private void applyToParents(ModelNode2 parent, ModelNode2 child, NodeAction action) {
        TreePath path;
        // The climb ends with nothing applied once getPath is null, meaning parent is null or cut
        // off from the root. For example, inserting under a host whose children were never cached
        // makes the host the child and its parent the next candidate, and removalNotifier then
        // runs there.
        while ((path = getPath(parent)) != null) {
            List<ModelNode2> list = getChildren(parent, false);
            if (list != null) {
                action.apply(path, list, child);
                return;
            }
            // children of this parent are not loaded yet, so report the change one level up
            child = parent;
            parent = parentOf(parent);
            action = removalNotifier;
        }
    }

    public void insertNode(ModelNode2 parent, ModelNode2 child) {
        applyToParents(parent, child, parentNotifier);
    }

    public void removeNode(ModelNode2 parent, ModelNode2 child) {
        applyToParents(parent, child, pathResolver);
        // Drops the removed node's own cached children, so a node that is added back later reloads
        // them.
        if (!isLeaf(child)) {
            childCache.remove(child);
        }
    }

    public final void refreshNode(ModelNode2 child) {
        AbstractSessionTreeModel self = this;
        ModelNode2 node = child;
        ModelNode2 parent = child;
        // At each ancestor whose cached list is a SomewhatSortedArrayList, a node that is out of
        // sorted order is removed with a selection-preserving event and then inserted again.
        // Because node then moves up a level, ancestors whose place depends on the change are
        // repositioned too.
        while ((parent = self.parentOf(parent)) != null) {
            List<ModelNode2> list = self.getChildren(parent, false);
            if (list != null) {
                if (list instanceof SomewhatSortedArrayList) {
                    int index = list.indexOf(node);
                    if (!((SomewhatSortedArrayList<ModelNode2>) list).checkSorted(index)) {
                        self.removeChildNode(parent, list, node, true);
                        self.insertChild(parent, list, node);
                    }
                }
            }
            node = parent;
        }
        // After any reordering, structureNotifier runs at the nearest loaded ancestor of child.
        applyToParents(parentOf(child), child, structureNotifier);
    }

    TreeModelEvent childEvent(TreePath path, List<ModelNode2> list, ModelNode2 child) {
        int index = list.indexOf(child);
        // Returns null when child is not in the list, so callers must check before firing.
        if (index < 0) {
            return null;
        }
        return new TreeModelEvent(this, path, new int[] { index }, new Object[] { child });
    }

    protected ModelNode2 parentOf(ModelNode2 parent) {
        return parent.getParent();
    }

    public final TreePath getPath(ModelNode2 node) {
        if (node == null) {
            return null;
        } else if (node == root) {
            return new TreePath(node);
        } else {
            TreePath parentPath = getPath(parentOf(node));
            if (parentPath == null) {
                return null;
            } else {
                return parentPath.pathByAddingChild(node);
            }
        }
    }

    public Object getRoot() {
        return root;
    }

    public int getChildCount(Object parent) {
        // These three Swing queries pass callLoader true, so asking about an unloaded node loads
        // and caches its children.
        return getChildren((ModelNode2) parent, true).size();
    }

    public Object getChild(Object parent, int index) {
        return getChildren((ModelNode2) parent, true).get(index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return getChildren((ModelNode2) parent, true).indexOf(child);
    }

    /**
     * With callLoader false this only reports cached children and returns null otherwise, which
     * lets internal code avoid triggering a load.
     */
    public List<ModelNode2> getChildren(ModelNode2 parent, boolean callLoader) {
        List<ModelNode2> list = childCache.get(parent);
        if (list == null && callLoader) {
            list = createChildList(parent);
            cacheChildren(parent, list);
        }
        return list;
    }

    protected void cacheChildren(ModelNode2 parent, List<ModelNode2> list) {
        childCache.put(parent, list);
    }

    protected List<ModelNode2> createChildList(ModelNode2 parent) {
        return new PathsFirstList(loadChildren(parent));
    }

    protected List<ModelNode2> loadChildren(ModelNode2 parent) {
        return parent.getChildren();
    }

    public boolean isLeaf(Object node) {
        // Only transaction nodes are leaves; every other node shows as expandable even when it has
        // no children.
        if (node instanceof TransactionRecord || node instanceof TransactionProvider) {
            return true;
        }
        return false;
    }

    public void valueForPathChanged(TreePath path, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String convertNodeToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Transactions and providers take their display name from SessionLabels, and every other
        // value uses toString.
        if (value instanceof TransactionRecord) {
            return SessionLabels.getDisplayName((TransactionRecord) value);
        } else if (value instanceof TransactionProvider) {
            return SessionLabels.getDisplayName(((TransactionProvider) value).getTransaction());
        } else if (value instanceof Host2) {
            return value.toString();
        } else if (value instanceof PathNode) {
            return value.toString();
        } else {
            return value.toString();
        }
    }

}
