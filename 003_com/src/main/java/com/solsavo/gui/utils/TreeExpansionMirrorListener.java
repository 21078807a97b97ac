/*
 * Forwards expand and collapse events from one tree so that a second tree follows them. The
 * reversed flag picks the mapping: TreeExpansionUtils.mapPath when true, mapPathByRow when false.
 * A null mapped path means no counterpart exists, and the event is ignored.
 */
package com.solsavo.gui.utils;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class TreeExpansionMirrorListener implements TreeExpansionListener {
        /**
         * Chooses mapPath over row-based mapping for both event kinds.
         */
        private boolean reversed;
        private JTree sourceTree;
        private JTree targetTree;

        TreeExpansionMirrorListener(boolean reversed, JTree sourceTree, JTree targetTree) {
            this.reversed = reversed;
            this.sourceTree = sourceTree;
            this.targetTree = targetTree;
        }

        @Override
        public final void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
            // The path arrives from sourceTree's event and is translated into a path of targetTree
            // before expanding it.
            TreePath targetExpansionPath = null;
            if (reversed) {
                targetExpansionPath = TreeExpansionUtils.mapPath(treeExpansionEvent.getPath(), sourceTree, targetTree);
            } else {
                targetExpansionPath = TreeExpansionUtils.mapPathByRow(treeExpansionEvent.getPath(), sourceTree, targetTree);
            }
            if (targetExpansionPath != null) {
                this.targetTree.expandPath(targetExpansionPath);
            }
        }

        @Override
        public final void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
            // Collapse uses the same mapping choice as expansion, so both trees stay paired.
            TreePath targetExpansionPath = null;
            if (reversed) {
                targetExpansionPath = TreeExpansionUtils.mapPath(treeExpansionEvent.getPath(), sourceTree, targetTree);
            } else {
                targetExpansionPath = TreeExpansionUtils.mapPathByRow(treeExpansionEvent.getPath(), sourceTree, targetTree);
            }
            if (targetExpansionPath != null) {
                this.targetTree.collapsePath(targetExpansionPath);
            }
        }
    }
