/*
 * Group node shown as "Unfocused", parented to the session, whose getCount returns a fixed 10
 * regardless of how many hosts it holds.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.Session2;

import java.util.List;

public final class UnfocusedNode extends AbstractGroupNode {

  public UnfocusedNode(final Session2 model, final List<Host2> items) {
    super(items);
    setParent(model);
  }

  @Override
  public final String toString() {
    return "Unfocused";
  }

  @Override
  public final int getCount() {
    return 10;
  }

}
