/*
 * Builds the text labels shown for recorded exchanges.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.session.TransactionSummaryCache;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Host2;
import com.solsavo.model.Path2;
import com.solsavo.model.RecordedExchange;

public final class SessionLabels {
   /**
    * Appends the cached summary in parentheses when there is one, so index.html with summary S
    * gives index.html (S).
    */
   public static String getDisplayName(RecordedExchange exchange) {
      String displayPath = getDisplayPath(exchange, false);
      Object tooltipText;
      if ((tooltipText = TransactionSummaryCache.getSummary(exchange)) != null) {
         displayPath = displayPath + " (" + tooltipText + ")";
      }

      return displayPath;
   }

   /**
    * A null file name gives <unknown> and a non-empty one is returned unchanged. An empty name
    * gives / unless includeParentPath is set and the parent is a Path2, which gives the parent's
    * name plus a slash, for example api/.
    */
   public static String getDisplayPath(RecordedExchange exchange, boolean includeParentPath) {
      String fileName;
      ModelNode2 parent;
      return (fileName = exchange.getFileName()) == null
         ? "<unknown>"
         : (
            fileName.length() == 0
               ? (
                  includeParentPath
                     ? (
                        (parent = exchange.getParent()) instanceof Host2
                           ? "/"
                           : (parent instanceof Path2 ? ((Path2)parent).getName() + "/" : "/")
                     )
                     : "/"
               )
               : fileName
         );
   }
}
