/*
 * Keeps a target tree's expansion state in step with a source tree by replaying each expand or
 * collapse on the matching target path. The mirrored flag selects TreeExpansionUtils.mapPath;
 * otherwise paths are matched with mapPathByRow. When mapping yields null, the target tree is left
 * unchanged.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class TreeExpansionSyncListener implements TreeExpansionListener {
        /**
         * True selects mapPath; false selects row-based mapping for both event kinds.
         */
        private boolean mirrored;
        private JTree sourceTree;
        private JTree targetTree;

        TreeExpansionSyncListener(boolean mirrored, JTree sourceTree, JTree targetTree) {
            this.mirrored = mirrored;
            this.sourceTree = sourceTree;
            this.targetTree = targetTree;
        }

        @Override
        public final void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
            // The event path belongs to sourceTree and is translated into the target's path before
            // expanding.
            TreePath targetExpansionPath = null;
            if (mirrored) {
                targetExpansionPath = TreeExpansionUtils.mapPath(treeExpansionEvent.getPath(), sourceTree, targetTree);
            } else {
                targetExpansionPath = TreeExpansionUtils.mapPathByRow(treeExpansionEvent.getPath(), sourceTree, targetTree);
            }
            if (targetExpansionPath != null) {
                targetTree.expandPath(targetExpansionPath);
            }
        }

        @Override
        public final void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
            // The mapping is the same as in treeExpanded, so a collapse undoes the matching
            // expansion.
            TreePath targetExpansionPath = null;
            if (mirrored) {
                targetExpansionPath = TreeExpansionUtils.mapPath(treeExpansionEvent.getPath(), sourceTree, targetTree);
            } else {
                targetExpansionPath = TreeExpansionUtils.mapPathByRow(treeExpansionEvent.getPath(), sourceTree, targetTree);
            }
            if (targetExpansionPath != null) {
                targetTree.collapsePath(targetExpansionPath);
            }
        }
    }
