/*
 * Sets up a TreeNavigator for session nodes with disjoint multi-selection, a hidden root, the
 * session cell renderer, an expansion listener and a model listener.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeSource;
import com.solsavo.model.ModelNode2;

import java.util.regex.Pattern;

import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionTreePanel extends TreeNavigator {

	public SessionTreePanel(TreeSource<ModelNode2> treeSource) {
		super(treeSource, com.solsavo.model.ModelNode2.class);
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Because the root is hidden, handles are needed for the top-level nodes to be expandable.
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		tree.setCellRenderer(new SessionTreeCellRenderer());
		tree.addTreeExpansionListener(new SingleChildExpander());
		
		// The listener is attached to the model in place now; if the tree is later given another
		// model, this listener stays on the old one.
		tree.getModel().addTreeModelListener(new SingleRootExpander(tree));
	}

	@Override
	public final boolean matchesPattern(Pattern p, @NonNull Object node) {
		ModelNode2 n = (ModelNode2) node;
		return true;
	}

	@Override
	public final boolean matchesText(String s, @NonNull Object node) {
		ModelNode2 n = (ModelNode2) node;
		return true;
	}

}
