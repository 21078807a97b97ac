/*
 * Session navigator tree that hides its root, shows expand handles on top-level rows, allows
 * several unrelated rows to be selected at once, draws rows with SessionTreeCellRenderer and
 * attaches a SingleChildExpander to expansion events.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.navigator.TreeRevealSource;
import com.solsavo.model.ModelNode2;

import java.util.regex.Pattern;

import javax.swing.tree.TreeSelectionModel;

import org.eclipse.jdt.annotation.NonNull;

public final class FilterableSessionTree extends TreeNavigator {

    
    public FilterableSessionTree(TreeRevealSource<ModelNode2> model) {
        
        super(model, ModelNode2.class);

        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        this.tree.setShowsRootHandles(true);
        // With the root hidden, the grouping and host nodes directly under it form the first
        // visible level, and setShowsRootHandles gives those rows their own expand handles.
        this.tree.setRootVisible(false);
        this.tree.setCellRenderer(new SessionTreeCellRenderer());
        this.tree.addTreeExpansionListener(new SingleChildExpander());
    }

    // Every node matches; no text filtering is applied.
    @Override
    public final boolean matches(Pattern pattern, @NonNull Object item) {
        final ModelNode2 node = (ModelNode2) item;
        return true;
    }

    @Override
    public final boolean matches(String filter, @NonNull Object item) {
        // Behaves like the Pattern overload: the cast throws ClassCastException for an item that
        // isn't a ModelNode2, and any other item is accepted.
        final ModelNode2 node = (ModelNode2) item;
        return true;
    }
}
