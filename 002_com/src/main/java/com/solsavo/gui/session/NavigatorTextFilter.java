/*
 * Case-insensitive substring filter for navigator nodes. A node is accepted when the text of a
 * related node contains the search text, or when the navigator's own text check accepts it.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

final class NavigatorTextFilter implements ModelFilter {
   private final NavigatorBase<ModelNode2> navigator;
   private final String text;

   public NavigatorTextFilter(NavigatorBase<ModelNode2> navigator, String text) {
      super();
      this.navigator = navigator;
      // Lowercased once here, so the navigator's matchesText also receives the lowercased form.
      this.text = text.toLowerCase();
   }

   @Override
   public final boolean accepts(@NonNull ModelNode2 node) {
      // Transaction records are tested on their own text and transaction pairs on their host's
      // text; any other node depends on the navigator alone.
      ModelNode2 target = null;
      if (node instanceof TransactionRecord) {
         target = node;
      } else if (node instanceof TransactionPair) {
         target = ((TransactionPair)node).getHost();
      }

      boolean targetMatch = false;
      if (target != null) {
         targetMatch = target.toString().toLowerCase().indexOf(this.text.toLowerCase()) >= 0;
      }

      // A match on either the related node or the navigator's test is enough to accept the node.
      if (!targetMatch && !this.navigator.matchesText(this.text, node)) {
         return false;
      } else {
         return true;
      }
   }
}
