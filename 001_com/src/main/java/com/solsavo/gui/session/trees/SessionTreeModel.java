package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.RevealRegistry;
import com.solsavo.gui.navigator.TreeRevealSource;
import com.solsavo.gui.session.ColorRuleSet;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelChildListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionTreeModel extends RevealRegistry<ModelNode2> implements TreeRevealSource, DescendantListener, ModelChildListener {

    final SessionRootNode sessionRoot;
    
    public SessionTreeModel(@NonNull Session2 root, @NonNull ColorRuleSet filter) {
        this.sessionRoot = new SessionRootNode(filter, root);
        root.addListener(this);
        root.addTreeListener(this);
    }

    public final Comparator<ModelNode2> comparatorFor(ModelNode2 node) {

        List<ModelNode2> children = this.sessionRoot.getChildren(node, false);
        
        if(children == null || !(children instanceof SomewhatSortedArrayList<?>)) {
            return null;
        }

        Comparator<ModelNode2> comparator = ((SomewhatSortedArrayList<ModelNode2>) children).getComparator();
        if(comparator instanceof NodeOrderComparator) {
            comparator = ((NodeOrderComparator) comparator).getDelegate();
        }

        return comparator;
    }

    public final void setComparator(ModelNode2 parent, Comparator<ModelNode2> c) {
        SwingUtilities.invokeLater(new SortTask(this, parent, c));
    }

    public final void setFilter(ModelFilter filter) {
        this.sessionRoot.setFilter(filter);
    }

    @Override
    public final void modelChildAdded(ModelEvent e) {
        this.modelDescendantAdded(e);
    }

    @Override
    public final void modelChanged(ModelEvent e) {
        this.modelDescendantChanged(e);
    }

    @Override
    public final void modelChildRemoved(ModelEvent e) {
        this.modelDescendantRemoved(e);
    }

    @Override
    public final void modelDescendantAdded(ModelEvent e) {
        
        final ModelNode2 parent = (ModelNode2) e.getSource();
        final ModelNode2 child = e.getSubject();

        SwingUtilities.invokeLater(new DescendantAddedTask(this, parent, child));
    }

    @Override
    public final void modelDescendantChanged(ModelEvent e) {
        
        if(e.isPeripheralChange()) {
            return;
        }
        
        final ModelNode2 node = (ModelNode2) e.getSource();
        SwingUtilities.invokeLater(new DescendantChangedTask(this, node));
    }

    @Override
    public final void modelDescendantRemoved(ModelEvent e) {
        final ModelNode2 parent = (ModelNode2) e.getSource();
        final ModelNode2 child = e.getSubject();
        SwingUtilities.invokeLater(new DescendantRemovedTask(this, parent, child));
    }

    @Generated
    @Override
    public final TreeModel getTreeModel() {
        return this.sessionRoot;
    }

    @Override
    public final TreePath getTreePath(Object item) {
        final ModelNode2 node = (ModelNode2) item;
        return this.sessionRoot.getPath(node);
    }
}
