package com.solsavo.gui.session.trees;

import com.solsavo.gui.navigator.ChangeNotifier;
import com.solsavo.gui.navigator.TreeNavigatorSource;
import com.solsavo.gui.session.Session;
import com.solsavo.lib.SomewhatSortedArrayList;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelListener2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.Session2;

import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionTreeModel extends ChangeNotifier<ModelNode2>
    implements TreeNavigatorSource, ModelListener, ModelListener2 {

    final SessionTreeDelegate delegate;

    public SessionTreeModel(@NonNull Session2 session, @NonNull Session guiSession) {
        delegate = new SessionTreeDelegate(guiSession, session);
        session.addNodeListener(this);
        session.addDescendantListener(this);
    }

    public final Comparator<ModelNode2> comparatorFor(ModelNode2 node) {
        final List children = delegate.getChildren(node, false);
        if (children != null && children instanceof SomewhatSortedArrayList) {
            Comparator comparator = ((SomewhatSortedArrayList) children).getComparator();
            // unwrap the comparator installed by sort()
            if (comparator instanceof TransactionEntry) {
                comparator = ((TransactionEntry) comparator).getComparator();
            }
            return comparator;
        }
        return null;
    }

    public final void sortChildrenLater(ModelNode2 node, Comparator<ModelNode2> comparator) {
        SwingUtilities.invokeLater(new SortNodesTask(this, node, comparator));
    }

    public final void handleRequest(NodeFilter request) {
        delegate.handleRequest(request);
    }

    @Override
    public final void modelChildAdded(ModelEvent event) {
        modelDescendantAdded(event);
    }

    @Override
    public final void modelChanged(ModelEvent event) {
        modelDescendantChanged(event);
    }

    @Override
    public final void modelChildRemoved(ModelEvent event) {
        modelDescendantRemoved(event);
    }

    @Override
    public final void modelDescendantAdded(ModelEvent event) {
        final ModelNode2 source = (ModelNode2) event.getSource();
        final ModelNode2 subject = event.getSubject();
        SwingUtilities.invokeLater(new DescendantAddedTask(this, source, subject));
    }

    @Override
    public final void modelDescendantChanged(ModelEvent event) {
        if (!event.isPeripheralChange()) {
            final ModelNode2 source = (ModelNode2) event.getSource();
            SwingUtilities.invokeLater(new DescendantChangedTask(this, source));
        }
    }

    @Override
    public final void modelDescendantRemoved(ModelEvent event) {
        final ModelNode2 source = (ModelNode2) event.getSource();
        final ModelNode2 subject = event.getSubject();
        SwingUtilities.invokeLater(new DescendantRemovedTask(this, source, subject));
    }

    @Override
    @Generated
    public final TreeModel getTreeModel() {
        return delegate;
    }

    @Override
    public final TreePath getPathForNode(Object node) {
        return delegate.getTreePath((ModelNode2) node);
    }
}
