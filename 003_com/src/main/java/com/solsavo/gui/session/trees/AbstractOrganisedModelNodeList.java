/*
 * A ModelNode2 list that chooses its own order: every add, including bulk adds and the initial
 * children, goes to the index the subclass's insertPoint returns rather than to the end.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.ModelNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/* package */ abstract class AbstractOrganisedModelNodeList extends ArrayList<ModelNode2> {

  /* package */ AbstractOrganisedModelNodeList() {
    super();
  }

  /* package */ AbstractOrganisedModelNodeList(final List<ModelNode2> children) {
    // Capacity is at least 1. The children are then placed one at a time through the overridden
    // add, so they end up in insertPoint order, not in their given order.
    super((children.isEmpty()) ? 1 : children.size());
    addAll(children);
  }

  @Override
  public boolean addAll(final Collection<? extends ModelNode2> children) {
    for (final ModelNode2 each : children) {
      add(each);
    }

    // Reports true even when the collection was empty.
    return true;
  }

  @Override
  public boolean add(final ModelNode2 each) {
    final int insertPoint = insertPoint(each);
    super.add(insertPoint, each);
    return true;
  }

  protected abstract int insertPoint(final ModelNode2 each);

}
