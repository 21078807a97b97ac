/*
 * A node filter that accepts a node when the search text occurs in it, ignoring case. For
 * transaction records and wrapped nodes, the text searched is the node's string form. Any node not
 * found that way is passed to the navigator's own text matching with the lowercased search text.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NodeNavigator;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelNodeWrapper;
import com.solsavo.model.NodeFilter;

import org.eclipse.jdt.annotation.NonNull;

public final class TextNodeFilter implements NodeFilter {

  private final String searchText;
  private final NodeNavigator<ModelNode2> navigator;

  public TextNodeFilter(NodeNavigator<ModelNode2> navigator, String searchText) {
    this.navigator = navigator;
    // The text is lowercased once, so "Login" matches a node whose string is "POST /LOGIN". A null
    // search text throws here.
    this.searchText = searchText.toLowerCase();
  }

  @Override
  public final boolean accepts(final @NonNull ModelNode2 node) {
    // Nodes that are neither records nor wrappers go straight to the navigator check.
    ModelNode2 testNode = node instanceof TransactionRecord ? (TransactionRecord) node : node instanceof ModelNodeWrapper ? ((ModelNodeWrapper) node).getNode() : null;
    boolean found = testNode != null && testNode.toString().toLowerCase().indexOf(this.searchText.toLowerCase()) >= 0;
    if (!found) {
      found = this.navigator.matchesText(this.searchText, node);
    }
    return found;
  }
}
