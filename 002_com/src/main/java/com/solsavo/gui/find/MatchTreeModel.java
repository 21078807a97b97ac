/*
 * Tree model that shows search hits grouped under their model parents and keeps a running match
 * count. addResults inserts batches of hits, attaching any missing ancestor chain first and then
 * refreshing and resorting the ancestors. detachChild removes a node, subtracts its hits and
 * prunes parents left empty. fetchChildren returns an empty list rather than loading children, so
 * the tree shows only what addResults inserts.
 */
package com.solsavo.gui.find;

import com.solsavo.gui.session.trees.BaseSessionTreeModel;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

@Getter
public class MatchTreeModel extends BaseSessionTreeModel {
   
   /**
    * One comparator instance shared by every model; ensureParentsAdded sorts with it.
    */
   private static final NodeOrderComparator           placeholder     = new NodeOrderComparator();
   /**
    * Running total of hits: addResults raises it by the batch size and detachChild lowers it.
    */
   private long matchCount = 0;

   public MatchTreeModel(@NonNull final Session2 session) {
      super(session);
   }
   
   @Override
   public final void detachChild(ModelNode2 parent, ModelNode2 child) {
      // Walks upward after each removal. If the parent is left with no children and has a parent
      // of its own, the parent is removed next. Removing the last hit under a path node therefore
      // removes that node too, up to the first ancestor that still has children or has no parent.
      for (;;) {
         if (isLeaf(child)) {
            matchCount--;
         } else {
            // A non-leaf takes all the hits counted beneath it.
            matchCount -= countMatches(child);
         }
         super.detachChild(parent, child);
         final List<ModelNode2> children = this.getChildren(parent, true);
         if (children.isEmpty() && (parent.getParent() != null)) {
            final ModelNode2 grandParent = parent.getParent();
            child = parent;
            parent = grandParent;
         } else {
            break;
         }
      }
   }
   
   @Override
   protected final List<ModelNode2> fetchChildren(final ModelNode2 parent) {
      return Collections.emptyList();
   }
   
   @Override
   public boolean isLeaf(final Object node) {
      // Only SearchHit nodes are leaves; any other node is a branch, even one with no children.
      if (node instanceof SearchHit) {
         return true;
      }
      return false;
   }

   /**
    * Non-leaf labels get a hit count: "(1 match)" when singular, otherwise the grouped number of
    * matches.
    */
   @Override
   public final String convertNodeToText(final Object o, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
      final String s = super.convertNodeToText(o, selected, expanded, leaf, row, hasFocus);
      if (isLeaf(o)) {
         return s;
      }
      int matches = countMatches(o);
      if (matches == 1) {
         return s + " (1 match)";
      } else {
         return s + " (" + ConfiguredFormatter.current().formatGrouped(matches) + " matches)";
      }
   }

   /**
    * Recurses through PathNode children and sums them. Any other node counts its direct children
    * as hits. A path holding two nodes with 3 and 2 hits gives 5.
    */
   private int countMatches(final Object node) {
      if (node instanceof PathNode) {
         int result = 0;
         final List<ModelNode2> children = getChildren((ModelNode2)node, true);
         for (final Object child : children) {
            result += countMatches(child);
         }
         return result;
      } else {
         return getChildren((ModelNode2)node, true).size();
      }
   }
   
   /**
    * Hits that sit next to each other and share a parent are added without another ancestor check
    * or refresh. When the parent changes, the chain is ensured, the hit is added and the previous
    * group is refreshed; the final call refreshes the last group.
    */
   public final void addResults(final List<SearchHit> results) {
      matchCount += results.size();
      ModelNode2 lastParent = null;
      for (final SearchHit result : results) {
         final ModelNode2 parent = result.getParent();
         if (lastParent != parent) {
            this.ensureParentsAdded(parent);
            this.getChildren(parent, true).add(result);
            // On the first hit lastParent is null, so nothing is refreshed.
            this.refreshAncestors(lastParent);
            lastParent = parent;
         } else {
            this.getChildren(parent, true).add(result);
         }
      }
      this.refreshAncestors(lastParent);
   }
   
   /**
    * Fires a structure change on the parent, then resorts each node from the parent up to, but not
    * including, the session. The loop relies on getParent reaching the session.
    */
   private void refreshAncestors(ModelNode2 parent) {
      if (parent != null) {
         this.fireStructureChanged(parent);
         while (parent != this.session) {
            final ModelNode2 grandparent = parent.getParent();
            this.resortAncestors(parent);
            parent = grandparent;
         }
      }
   }
   
   /**
    * Attaches ancestors top down: an unattached grandparent is attached first, recursively, and
    * the parent is then inserted under it.
    */
   private void ensureParentsAdded(final ModelNode2 parent) {
      final ModelNode2 grandna = parent.getParent();
      if (!isAttached(grandna)) {
         ensureParentsAdded(grandna);
         if (parent instanceof SearchHit) {
            sort(parent, placeholder);
         }
      }
      this.getChildren(grandna, true);
      super.insertChild(grandna, parent);
   }
   
   /**
    * The session always counts as attached; any other node is attached when its parent's child
    * list contains it.
    */
   private boolean isAttached(final ModelNode2 node) {
      if (node == session) {
         return true;
      }
      List<ModelNode2> list;
      if ((list = this.getChildren(node.getParent(), true)) != null) {
         if (list.contains(node)) {
            return true;
         }
      }
      return false;
   }
}
