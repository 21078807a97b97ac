/*
 * Holds find hits in a tree that mirrors the session model. addHits places each hit under its
 * parent node, attaching any missing ancestors first. removeChild takes out hits or whole branches
 * and prunes the ancestors left empty. matchCount tracks how many hits the tree holds and is
 * adjusted on both paths. Only ModelNodeHit objects are leaves, and group labels show their match
 * counts.
 */
package com.solsavo.gui.find;

import com.solsavo.gui.session.trees.AbstractTreeModel;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Tree model of the find results shown in the AdvancedFindDialog.
 */

public class HitsTreeModel extends AbstractTreeModel {

    /**
     * One comparator instance is shared by all models, since it holds no state.
     */
    private static final HitComparator hitComparator = new HitComparator();

    @Getter
    private long matchCount = 0;

    public HitsTreeModel(@NonNull Session2 session) {
        super(session);
    }

    @Override
    public final void removeChild(ModelNode2 parent, ModelNode2 child) {
        // Example: removing the last hit under node N, whose parent P has other children, lowers
        // the count by one and removes the hit, finds N empty, then removes N from P. The count
        // does not change that second time, because N now holds no hits. The loop stops once the
        // parent still has children or has no parent of its own.
        while (true) {
            if (isLeaf(child)) {
                matchCount--;
            } else {
                matchCount -= countMatches(child);
            }
            super.removeChild(parent, child);
            // ancestors left without children are removed as well
            var contents = this.getChildren(parent, true);
            if (contents.isEmpty() && parent.getParent() != null) {
                child = parent;
                parent = parent.getParent();
            } else {
                break;
            }
        }
    }

    @Override
    protected final List<ModelNode2> getModelChildren(ModelNode2 node) {
        // children are only added as hits arrive
        return Collections.emptyList();
    }

    @Override
    public boolean isLeaf(Object node) {
        return node instanceof ModelNodeHit;
    }

    @Override
    public final String convertToText(Object item, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        var base = super.convertToText(item, selected, expanded, leaf, row, hasFocus);
        if (isLeaf(item)) {
            return base;
        }
        // Grouping nodes show their count, with the singular wording only for exactly one match.
        var count = countMatches(item);
        return count == 1 ? base + " (1 match)"
                : base + " (" + ConfiguredFormatter.current().formatGrouped(count) + " matches)";
    }

    /**
     * PathNode children are counted recursively. Any other node counts its direct children,
     * which are hits.
     */
    private int countMatches(Object item) {
        if (item instanceof PathNode) {
            int i = 0;
            for (var node : this.getChildren((ModelNode2) item, true)) {
                i += countMatches(node);
            }
            return i;
        } else {
            return this.getChildren((ModelNode2) item, true).size();
        }
    }

    /**
     * Hits that share a parent in an unbroken run need only one ancestor insertion. When the
     * parent changes, the previous parent is sorted and refreshed, and the final parent is
     * refreshed after the loop.
     */
    public final void addHits(List<ModelNodeHit> hits) {
        // The count rises by the whole list up front, before any hit is placed.
        matchCount += hits.size();
        ModelNode2 lastParent = null;
        for (var hit : hits) {
            var parent = hit.getParent();
            if (lastParent != parent) {
                insertAncestors(parent);
                this.getChildren(parent, true).add(hit);
                // On the first parent change lastParent is still null, and refreshAncestors
                // ignores null.
                refreshAncestors(lastParent);
                lastParent = parent;
            } else {
                this.getChildren(parent, true).add(hit);
            }
        }
        refreshAncestors(lastParent);
    }

    /**
     * Sorts the node's children with the hit comparator, fires a change for it, then calls
     * updateNode on each node up to, but not including, the root. The node must descend from root,
     * or getParent would eventually yield null and the loop would fail.
     */
    private void refreshAncestors(ModelNode2 parent) {
        if (parent != null) {
            sortChildren(parent, hitComparator);
            fireNodeChanged(parent);
            while (parent != this.root) {
                this.updateNode(parent);
                parent = parent.getParent();
            }
        }
    }

    /**
     * Recursively attaches the chain from the first attached ancestor down to child, so child is
     * added only after its parent is in the tree.
     */
    private void insertAncestors(ModelNode2 child) {
        var parent = child.getParent();
        if (!isAttached(parent)) {
            insertAncestors(parent);
            // hits are ordered with the hit comparator
            if (child instanceof ModelNodeHit) {
                sortChildren(child, hitComparator);
            }
        }
        this.getChildren(parent, true);

        super.addChild(parent, child);
    }

    /**
     * The root always counts as attached. Any other node is attached when its parent's child list
     * in this model contains it, and a null list means it is not attached.
     */
    private boolean isAttached(ModelNode2 node) {
        if (node == root) {
            return true;
        }
        var siblings = this.getChildren(node.getParent(), true);
        if (siblings == null) {
            return false;
        }
        if (siblings.contains(node)) {
            return true;
        }
        return false;
    }

}
