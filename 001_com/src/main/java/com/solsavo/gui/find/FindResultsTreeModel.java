/*
 * Tree model for find results. Hits arrive in batches through addHits, which inserts each hit's
 * ancestor chain on demand, attaches the hit as a leaf, and then re-sorts and refreshes the
 * affected branches. Each branch label shows how many hits lie beneath it. hitCount is a running
 * total that addHits raises and that removeNode and clearHits lower.
 */
package com.solsavo.gui.find;

import com.solsavo.gui.session.trees.AbstractSessionTreeModel;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class FindResultsTreeModel extends AbstractSessionTreeModel
{
    private static final HitComparator hitComparator = new HitComparator();

    @lombok.Getter
    private long hitCount = 0;

    public FindResultsTreeModel(@NonNull Session2 session)
    {
        super(session);
    }

    @Override
    protected final List<ModelNode2> loadChildren(ModelNode2 parent)
    {
        return Collections.emptyList();
    }

    @Override
    public boolean isLeaf(Object node)
    {
        return node instanceof SearchHit;
    }

    @Override
    public final String convertNodeToText(Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        String text = super.convertNodeToText(node, selected, expanded, leaf, row, hasFocus);

        if (this.isLeaf(node)) {
            return text;
        }

        // Branch rows get a count suffix: three hits append " (3 matches)", and a single hit
        // appends " (1 match)".
        int count = this.countHits(node);

        if (count == 1) {
            return text + " (1 match)";
        } else {
            return text + " (" + ConfiguredFormatter.current().formatGrouped(count) + " matches)";
        }
    }

    /**
     * PathNode branches sum their children recursively; any other node counts only its direct
     * children.
     */
    private int countHits(Object node)
    {
        if (node instanceof PathNode) {
            int total = 0;
            for (Object child : this.getChildren((ModelNode2) node, true)) {
                total += this.countHits(child);
            }
            return total;
        } else {
            return this.getChildren((ModelNode2) node, true).size();
        }
    }

    /**
     * Empties the results tree and the running total, before a new search or a change of scope.
     */
    public final void clearHits()
    {
        this.hitCount = 0;
        this.reset();
    }

    /**
     * Hits sharing a parent in a row are appended without re-inserting ancestors. Each parent is
     * sorted and refreshed once, when the run moves to a new parent or the loop ends. For example,
     * with parents A, A, B: A's chain is inserted and both hits are appended; at B, A is updated
     * and B is inserted; B is updated after the loop.
     */
    public final void addHits(List<SearchHit> hits)
    {
        this.hitCount += hits.size();

        Iterator i = hits.iterator();
        ModelNode2 curParent = null;

        for (; i.hasNext();) {
            SearchHit hit = (SearchHit) i.next();

            ModelNode2 hitParent = hit.getParent();
            if (curParent != hitParent) {
                this.insertAncestors(hitParent);

                this.getChildren(hitParent, true).add(hit);

                this.updateAncestors(curParent);
                curParent = hitParent;
            } else {
                this.getChildren(hitParent, true).add(hit);
            }
        }
        this.updateAncestors(curParent);
    }

    /**
     * Null is ignored, which covers the first parent change in addHits. Otherwise the node's hits
     * are sorted and each node from here up to, but not including, root is refreshed so its count
     * label repaints.
     */
    private void updateAncestors(ModelNode2 updateTarget)
    {
        if (updateTarget != null) {
            this.sortChildren(updateTarget, hitComparator);
            this.fireStructureChanged(updateTarget);
            for (ModelNode2 target = updateTarget; target != root; target = target.getParent()) {
                this.refreshNode(target);
            }
        }
    }

    /**
     * Recurses upward until it reaches an ancestor already in the tree (root always counts), then
     * inserts nodes top-down, so each parent exists before its child is added.
     */
    private void insertAncestors(ModelNode2 target)
    {
        ModelNode2 parent = target.getParent();

        if (!this.isInTree(parent)) {
            this.insertAncestors(parent);
            if (target instanceof SearchHit) {
                this.sortChildren(target, hitComparator);
            }
        }

        this.getChildren(parent, true);

        super.insertNode(parent, target);
    }

    private boolean isInTree(ModelNode2 node)
    {
        if (node == root) {
            return true;
        } else {
            List list;
            if ((list = this.getChildren(node.getParent(), true)) != null && list.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subtracts the child's hits from hitCount, then removes the child. Any parent left empty is
     * removed in turn, and the walk stops at a non-empty parent or a parentless node. Example:
     * removing the only hit under B, where B is A's only child and A sits under root, removes the
     * hit, then B, then A.
     */
    @Override
    public final void removeNode(ModelNode2 node, ModelNode2 child)
    {
        for (;;) {
            if (this.isLeaf(child)) {
                hitCount -= 1;
            } else {
                hitCount -= this.countHits(child);
            }

            super.removeNode(node, child);

            if (!this.getChildren(node, true).isEmpty() || node.getParent() == null) {
                return;
            }

            child = node;
            node = node.getParent();
        }
    }
}
