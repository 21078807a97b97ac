/*
 * Swing tree model over a session's nodes that builds each parent's child list lazily, caches it,
 * and tells listeners about inserts, removals and structure changes. Swing reads children through
 * getChildCount, getChild and getIndexOfChild, which create lists on first use; updates arrive
 * through insertChild, detachChild, sort and resortAncestors. A parent without a cached list has
 * not been read by the view, so updates climb to the nearest cached ancestor instead of building
 * one.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.lib.tree.TextTreeModel;
import com.solsavo.gui.utils.SessionLabels;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.Host2;
import com.solsavo.model.TransactionProvider;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;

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

public abstract class BaseSessionTreeModel implements TextTreeModel, TreeModel {

    protected @NonNull
    Session2 session;
    /**
     * Weak keys let a cached list go once its node is no longer referenced elsewhere; a null from
     * get means that parent has not been listed yet.
     */
    private Map<ModelNode2, List<ModelNode2>> childrenCache = new WeakHashMap<>();
    /**
     * Copy-on-write lets a listener add or remove listeners during delivery without breaking the
     * loops below.
     */
    final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
    private final AddChildAction addChildAction = new AddChildAction(this);
    private final RemoveChildAction removeChildAction = new RemoveChildAction(this);
    private final StructureChangeAction structureAction = new StructureChangeAction(this);
    private final AncestorAddAction ancestorAction = new AncestorAddAction(this);

    public BaseSessionTreeModel(@NonNull Session2 session) {
        this.session = session;
        // Seeding the root with an empty list means createChildList is never called for the
        // session, so its children appear only through insertChild.
        childrenCache.put(this.session, new ArrayList<ModelNode2>());
    }

    /**
     * Clears the cached children and fires a structure change for the whole tree.
     */
    public final void reload() {
        if (session != null) {
            childrenCache.clear();
            childrenCache.put(session, new ArrayList<ModelNode2>());
            fireStructureChangedEvent(session, false);
        }
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    /**
     * A null comparator rebuilds the children in default order from the model; otherwise the
     * cached children are copied into a list kept sorted by the wrapped comparator. With no cached
     * list nothing is rebuilt, but the selection-preserving structure event still fires.
     */
    public final void sort(ModelNode2 node, Comparator<ModelNode2> comparator) {
        final List<ModelNode2> children = getChildren(node, false);
        if (children != null) {
            final List<ModelNode2> newChildren;
            if (comparator == null) {
                newChildren = createChildList(node);
            } else {
                newChildren = new SomewhatSortedArrayList<>(new TransactionEntry(comparator));
                newChildren.addAll(children);
            }
            cacheChildren(node, newChildren);
        }
        fireStructureChangedEvent(node, true);
    }

    protected final boolean addChild(ModelNode2 parent, List<ModelNode2> nodes, ModelNode2 child) {
        // the tree model is a Set of nodes, so don't add dupes
        if (nodes.contains(child))
            return false;

        // The list may insert anywhere, not just at the end, so the position is read back for the
        // event: adding a PathNode to a PathsFirstList holding [path, record] puts it at index 1.
        nodes.add(child);
        final int pos = nodes.indexOf(child);
        final TreeModelEvent event = new TreeModelEvent(this, getTreePath(parent), new int[]{pos}, new Object[]{child});
        for (TreeModelListener l : listeners) {
            l.treeNodesInserted(event);
        }
        return true;
    }

    /**
     * index must be valid in nodes; the flag only chooses the event type that asks listeners to
     * keep the selection.
     */
    protected final void removeChild(ModelNode2 parent, List<ModelNode2> nodes, int index, boolean fireStructureChanged) {
        final Object detached = nodes.remove(index);
        final TreeModelEvent event;
        if (fireStructureChanged)
            event = new SelectionPreservingTreeModelEvent(this, getTreePath(parent), new int[]{index}, new Object[]{detached});
        else
            event = new TreeModelEvent(this, getTreePath(parent), new int[]{index}, new Object[]{detached});
        for (TreeModelListener l : listeners) {
            l.treeNodesRemoved(event);
        }
    }

    protected final void fireStructureChanged(ModelNode2 node) {
        fireStructureChangedEvent(node, false);
    }

    private void fireStructureChangedEvent(ModelNode2 node, boolean preserveSelection) {
        final TreeModelEvent event;
        if (preserveSelection)
            event = new SelectionPreservingTreeModelEvent(this, getTreePath(node));
        else
            event = new TreeModelEvent(this, getTreePath(node));
        for (TreeModelListener l : listeners) {
            l.treeStructureChanged(event);
        }
    }

    /**
     * Climbs from parent to the first node whose children are cached and applies the action there.
     * Once it has climbed, the action becomes ancestorAction and child the uncached node just
     * below: inserting a record under an unread path P of a read host H applies ancestorAction to
     * H's list with P. It stops, changing nothing, when a node has no path to the session.
     */
    private void applyChange(ModelNode2 parent, ModelNode2 child, ActionOwner action) {
        TreePath path;
        ModelNode2 node = parent;
        // process for the parent and its ancestors
        while ((path = getTreePath(node)) != null) {
            final List<ModelNode2> children = getChildren(node, false);
            if (children != null) {
                action.apply(path, children, child);
                return;
            } else {
                // record child-type node and move up to parent type node
                child = node;
                node = getParent(node);
                // from here on, this method is only for the ancestors
                action = ancestorAction;
            }
        }
        // found nothing to change
    }

    public void insertChild(ModelNode2 node, ModelNode2 child) {
        applyChange(node, child, addChildAction);
    }

    public void detachChild(ModelNode2 node, ModelNode2 child) {
        applyChange(node, child, removeChildAction);
        // The removed branch's cached list is discarded, so if the node is inserted again its
        // children are fetched afresh.
        if (!isLeaf(child)) {
            childrenCache.remove(child);
        }
    }

    /**
     * For each ancestor whose cached list is kept sorted, checks whether node still fits where it
     * is; if not, it is removed and re-added so the list places it by its comparator, and
     * listeners see a removal then an insertion. Afterwards structureAction is applied from
     * child's parent upward.
     */
    public final void resortAncestors(ModelNode2 child) {
        ModelNode2 parent;
        // process for the parent and its ancestors, if the order changes
        for (ModelNode2 node = child; (parent = getParent(node)) != null; node = parent) {
            final List<ModelNode2> children = getChildren(parent, false);
            if (children != null && children instanceof SomewhatSortedArrayList) {
                final int p = children.indexOf(node);
                if (!((SomewhatSortedArrayList) children).checkSorted(p)) {
                    // the order has changed: out of sequence, must reorder the branch
                    int pos = children.indexOf(node);
                    if (pos >= 0) {
                        removeChild(parent, children, pos, true);
                    }
                    addChild(parent, children, node);
                }
            }
        }

        applyChange(getParent(child), child, structureAction);
    }

    private TreeModelEvent eventFor(TreePath path, List<ModelNode2> nodes, ModelNode2 child) {
        final int pos = nodes.indexOf(child);
        if (pos < 0)
            return null;
        return new TreeModelEvent(this, path, new int[]{pos}, new Object[]{child});
    }

    protected ModelNode2 getParent(ModelNode2 node) {
        return node.getParent();
    }

    /**
     * Builds the path recursively from node up to the session; null when the parent chain ends
     * without reaching it.
     */
    public final TreePath getTreePath(ModelNode2 node) {
        if (node == null) {
            return null;
        }

        if (node == session) {
            return new TreePath(node);
        }

        final TreePath parentPath = getTreePath(getParent(node));
        if (parentPath == null) {
            return null;
        }

        return parentPath.pathByAddingChild(node);
    }

    @Override
    public Object getRoot() {
        return session;
    }

    /**
     * These three reads build and cache the child list on first use.
     */
    @Override
    public int getChildCount(Object parent) {
        return getChildren((ModelNode2) parent, true).size();
    }

    @Override
    public Object getChild(Object parent, int i) {
        return getChildren((ModelNode2) parent, true).get(i);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return getChildren((ModelNode2) parent, true).indexOf(child);
    }

    /**
     * With generate false a missing list stays null, which sort, applyChange and resortAncestors
     * take to mean the view has not read that parent.
     */
    public List<ModelNode2> getChildren(ModelNode2 parent, boolean generate) {
        List<ModelNode2> children = childrenCache.get(parent);
        if (children == null && generate) {
            children = createChildList(parent);
            cacheChildren(parent, children);
        }
        return children;
    }

    protected void cacheChildren(ModelNode2 parent, List<ModelNode2> children) {
        childrenCache.put(parent, children);
    }

    protected List<ModelNode2> createChildList(ModelNode2 parent) {
        // PathsFirstList keeps PathNode children ahead of all others, which follow in model order.
        return new PathsFirstList(fetchChildren(parent));
    }

    protected List<ModelNode2> fetchChildren(ModelNode2 node) {
        return node.getChildren();
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only records and providers are leaves; every other node is expandable even when it has
        // no children.
        if (node instanceof TransactionRecord || node instanceof TransactionProvider) {
            return true;
        }
        return false;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Nodes cannot be edited through the tree.
        throw new UnsupportedOperationException();
    }

    @Override
    public String convertNodeToText(Object value, boolean selected,
                                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof TransactionRecord) {
            return SessionLabels.getDisplayName((TransactionRecord) value);
        } else if (value instanceof TransactionProvider) {
            // A provider is shown by the display name of its host.
            final Host2 host = ((TransactionProvider) value).getHost();
            return SessionLabels.getDisplayName(host);
        } else if (value instanceof Host2) {
            return value.toString();
        } else if (value instanceof PathNode) {
            return value.toString();
        } else {
            return value.toString();
        }
    }
}
