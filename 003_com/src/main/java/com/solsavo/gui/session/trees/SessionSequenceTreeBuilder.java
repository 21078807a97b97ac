/*
 * Mirrors the session's nodes as a flat Swing tree, with one DefaultMutableTreeNode per node
 * directly under a single root, at the index that the inherited sync code passes to the insert,
 * remove and update callbacks. initialize builds the root and the DefaultTreeModel, so it must run
 * before any callback, and before getModel can return a usable model. Each callback changes the
 * root's children and fires the matching tree-model event so that attached JTrees refresh.
 * findPath maps a session node back to its tree path through the inherited index lookup.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.TreeSource;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Flat tree model that holds the session's nodes directly under the root.
 * 
 *
 */
public class SessionSequenceTreeBuilder 
	extends AbstractSessionTreeSync
	implements TreeSource<ModelNode2> {

	private DefaultTreeModel			treeModel;
	private DefaultMutableTreeNode		rootNode;
	
	public SessionSequenceTreeBuilder(@NonNull Session2 model, SelectionListener sessionContext) {
		super(model, sessionContext);
	}

	@Override
	public TreeModel getModel() {
		return treeModel;
	}

	@Override
	protected final void initialize() {
		rootNode = new DefaultMutableTreeNode(getSession()) {
			/**
			 * The root is never shown as a leaf, even without children.
			 */
			@Override
			public boolean isLeaf() {
				return false;
			}
						
		};
		rootNode.setAllowsChildren(true);
		treeModel = new DefaultTreeModel(rootNode);
	}

	@Override
	protected final void onNodeInserted(ModelNode2 node, int idx) {
		DefaultMutableTreeNode	n = new DefaultMutableTreeNode(node);
		// insertNodeInto both adds the child and fires the insertion event, so idx must lie
		// between zero and the current child count.
		treeModel.insertNodeInto(n, rootNode, idx);
	}

	@Override
	protected final void onNodeRemoved(int idx) {
		// The child is captured before removal because the event needs the removed node; read
		// after remove, index idx would give the next sibling.
		TreeNode		obj = rootNode.getChildAt(idx);
		rootNode.remove(idx);
		treeModel.nodesWereRemoved(rootNode, new int[] { idx }, new Object[] { obj } );
	}	

	@Override
	protected final void onNodeUpdated(int idx) {
		// The wrapper and its user object stay the same, so this only makes the tree re-render
		// that row.
		treeModel.nodeChanged(rootNode.getChildAt(idx));
	}

	@Override
	public final TreePath findPath(ModelNode2 o) {
		return findNodePath(o);
	}
	
	private synchronized TreePath findNodePath(ModelNode2 obj) {
		int 	idx = indexOfNode(obj);
		if(idx == -1)
			return null;
		
		DefaultMutableTreeNode	n = (DefaultMutableTreeNode) rootNode.getChildAt(idx);
		if(n == null)
			return null;
		
		// The path is always two elements long, root then child; for example, a node at index 3
		// gives the root followed by its fourth child.
		return new TreePath(n.getPath());
	}

	/**
	 * Tree node that is never shown as a leaf.
	 */
	static class NonLeafNode extends DefaultMutableTreeNode {
    
	    final SessionSequenceTreeBuilder owner;
    
	    NonLeafNode(SessionSequenceTreeBuilder owner, Object obj) {
		super(obj);
        
	        this.owner = Objects.requireNonNull(owner);
	    }

	    @Override
	    public boolean isLeaf() {
	        return false;
	    }
	}
}
