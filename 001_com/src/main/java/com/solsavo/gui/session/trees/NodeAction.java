/*
 * Callback that applyToParents invokes with the nearest cached ancestor's path, its child list and
 * the affected child.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.List;

import javax.swing.tree.TreePath;

interface NodeAction {
    
    public void apply(TreePath parentPath, List<ModelNode2> childList, ModelNode2 child);

}
