/*
 * Group node shown as "Encrypted", parented to the session, whose getCount returns a fixed 20
 * regardless of how many hosts it holds.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.model.Host2;
import com.solsavo.model.Session2;

import java.util.List;

public final class EncryptedNode extends AbstractGroupNode {

  public EncryptedNode(final Session2 model, final List<Host2> items) {
    super(items);
    setParent(model);
  }

  @Override
  public final String toString() {
    return "Encrypted";
  }

  @Override
  public final int getCount() {
    return 20;
  }

}
