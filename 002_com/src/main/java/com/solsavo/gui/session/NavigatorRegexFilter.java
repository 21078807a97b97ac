/*
 * Filters navigator nodes by a case-insensitive regular expression. A node passes when the pattern
 * is found in the text of a related node, or when the navigator's own pattern check accepts it.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class NavigatorRegexFilter implements NodeFilter {
   private final NavigatorBase<ModelNode2> navigator;
   private final Pattern pattern;

   public NavigatorRegexFilter(NavigatorBase<ModelNode2> navigator, String text) {
      super();
      this.navigator = navigator;
      // An invalid pattern throws PatternSyntaxException here, at construction, not while
      // matching.
      this.pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
   }

   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      // Transaction records are tested on their own text and transaction pairs on their host's
      // text; every other node relies on the navigator alone.
      ModelNode2 target = null;
      if (node instanceof TransactionRecord) {
         target = node;
      } else if (node instanceof TransactionPair) {
         target = ((TransactionPair)node).getHost();
      }

      // find searches anywhere in the text, so the pattern needs no anchors; either test
      // succeeding is enough.
      if (!(target == null ? false : this.pattern.matcher(target.toString()).find()) && !this.navigator.matchesPattern(this.pattern, node)) {
         return false;
      } else {
         return true;
      }
   }
}
