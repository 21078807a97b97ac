/*
 * Checkbox listener that re-sorts the children of one node in the session tree model. When checked
 * it applies the comparator from the comparators holder; when unchecked it passes null to
 * sortChildren.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.session.trees.SessionTreeModel2;
import com.solsavo.model.ModelNodeComparators;
import com.solsavo.model.ModelNode2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SortToggleListener implements ItemListener {
    private SessionTreeModel2 tree;

    private ModelNode2 node;

    /**
     * The comparator is fetched on each toggle, not at construction, so a change in the holder
     * applies to the next sort.
     */
    private ModelNodeComparators comparators;

    SortToggleListener(AbstractModelNodePopupMenu menu, SessionTreeModel2 tree, ModelNode2 node,
            ModelNodeComparators comparators) {
        this.tree = tree;
        this.node = node;
        this.comparators = comparators;
        // The menu is only checked for null and never stored.
        Objects.requireNonNull(menu);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // On select the configured comparator is used. On deselect a null comparator is passed.
        if (e.getStateChange() == ItemEvent.SELECTED)
            this.tree.sortChildren(this.node, this.comparators.getComparator());
        else
            this.tree.sortChildren(this.node, null);
    }
}
