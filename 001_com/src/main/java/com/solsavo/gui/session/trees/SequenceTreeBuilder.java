/*
 * Presents SessionListModel's flat, ordered item list as a one-level Swing tree. initView builds
 * the root node and the DefaultTreeModel; the itemInserted, itemRemoved and itemUpdated callbacks
 * keep the root's children at the same indices as the list and fire the matching tree events.
 * Those callbacks need initView to have run first, because rootNode and treeModel are only set
 * there. getTreePath finds an item's row through indexOf.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.TreeRevealSource;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.session.list.SessionListModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

public class SequenceTreeBuilder extends SessionListModel implements TreeRevealSource {

    private DefaultTreeModel treeModel;
    private SessionSequenceTreeBuilder$1 rootNode;

    public SequenceTreeBuilder(@NonNull Session2 modelRoot, SelectionListener targetPanel) {
        super(modelRoot, targetPanel);
    }

    @Override
    protected final void initView() {

        this.rootNode = new SessionSequenceTreeBuilder$1(this, this.getModel());
        // DefaultMutableTreeNode.insert throws IllegalStateException on a node that doesn't allow
        // children, so this lets insertNodeInto add items under the root.
        this.rootNode.setAllowsChildren(true);
        this.treeModel = new DefaultTreeModel(this.rootNode);
    }

    @Override
    protected final void itemInserted(ModelNode2 item, int sequence) {

        final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(item);
        this.treeModel.insertNodeInto(newNode, this.rootNode, sequence);
    }

    @Override
    protected final void itemRemoved(int sequence) {

        final TreeNode node = this.rootNode.getChildAt(sequence);
        // The child is removed directly from the node, so nodesWereRemoved has to be fired by
        // hand, using the index and the child captured just before removal.
        this.rootNode.remove(sequence);
        this.treeModel.nodesWereRemoved(this.rootNode, new int[] { sequence }, new Object[] { node });
    }

    private synchronized TreePath addRecursively(ModelNode2 session) {
        
        int index;
        // An item that isn't in the list gets null instead of a path.
        if((index = this.indexOf(session)) == -1) {
            return null;
        }

        // The list index is used as the child index. For example, the list item at index 2 is the
        // root's third child, which gives the path [root, child].
        final DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) this.rootNode.getChildAt(index);
        if(tnode != null) {
            return new TreePath(tnode.getPath());
        }
        
        return null;
    }

    @Override
    public final TreeModel getTreeModel() {
        return this.treeModel;
    }

    @Override
    protected final void itemUpdated(int sequence) {
        this.treeModel.nodeChanged(this.rootNode.getChildAt(sequence));
    }

    @Override
    public final TreePath getTreePath(Object item) {
        return this.addRecursively((ModelNode2) item);
    }
}
