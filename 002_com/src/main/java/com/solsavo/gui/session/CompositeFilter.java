/*
 * Combines several node filters into one that accepts a node only when every non-null filter it
 * was given accepts it. Null entries are dropped at construction, so a composite built only from
 * nulls holds no filters and accepts every node.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;

import java.util.Arrays;

import org.eclipse.jdt.annotation.NonNull;

final class CompositeFilter implements NodeFilter {
   private final NodeFilter[] filters;

   CompositeFilter(NodeFilter... nodeFilters) {
      super();
      // null filters are skipped
      this.filters = Arrays.stream(nodeFilters).filter(f -> {
         if (f != null) {
            return true;
         } else {
            return false;
         }
      }).toArray(i -> {
         return new NodeFilter[i];
      });
   }

   /**
    * True when no non-null filter was given.
    */
   final boolean isEmpty() {
      if (this.filters.length == 0) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      NodeFilter[] filters;
      int length = (filters = this.filters).length;

      // Stops at the first filter that rejects the node; an empty array falls straight through to
      // true.
      for(int i = 0; i < length; ++i) {
         NodeFilter f = filters[i];
         if (!f.matches(node)) {
            return false;
         }
      }

      return true;
   }
}
