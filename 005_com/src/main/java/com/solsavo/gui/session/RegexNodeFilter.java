/*
 * A node filter that accepts a node when a case-insensitive regular expression is found in it. For
 * transaction records and wrapped nodes, the text tested is the node's string form. Any node that
 * fails that test is passed to the navigator's own regex matching.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NodeNavigator;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelNodeWrapper;
import com.solsavo.model.NodeFilter;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

public final class RegexNodeFilter implements NodeFilter {

  private final NodeNavigator<ModelNode2> navigator;
  private final Pattern pattern;

  public RegexNodeFilter(NodeNavigator<ModelNode2> navigator, String expr) {
    this.navigator = navigator;
    // An invalid expression throws PatternSyntaxException here, so the filter is never built.
    this.pattern = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
  }

  @Override
  public final boolean accepts(final @NonNull ModelNode2 node) {
    // A transaction record is tested directly and a wrapper is tested through its wrapped node.
    // Other nodes skip the string test.
    ModelNode2 testNode = node instanceof TransactionRecord ? (TransactionRecord) node : node instanceof ModelNodeWrapper ? ((ModelNodeWrapper) node).getNode() : null;
    // find() matches anywhere in the text, so "api" accepts a node whose string is "GET
    // /API/users".
    boolean found = testNode == null ? false : this.pattern.matcher(testNode.toString()).find();
    if (!found) {
      found = this.navigator.matches(this.pattern, node);
    }
    return found;
  }

}
