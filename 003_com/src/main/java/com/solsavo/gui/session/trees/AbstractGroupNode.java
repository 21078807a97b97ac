/*
 * Base for synthetic tree entries that group a list of Host2 items under one node; the group has
 * no location, ignores visitors, and refreshes by refreshing each held item.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.BaseEntry;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelVisitor;
import com.xk72.common.net.Location;

import java.util.List;

public abstract class AbstractGroupNode extends BaseEntry {

  private List<Host2> items;

  /**
   * Keeps the caller's list itself, so items its owner adds or clears later are what refreshItems
   * walks.
   */
  public AbstractGroupNode(final List<Host2> items) {
    super();
    this.items = items;
  }

  @Override
  public final void accept(final ModelVisitor visitor) {
  }

  @Override
  public final Location getLocation() {
    return null;
  }

  @Override
  public final void refreshItems() {
    for (final Host2 node : items) {
      node.refreshItems();
    }
  }

}
