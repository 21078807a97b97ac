/*
 * Case-insensitive substring filter: a node matches when its toString text contains the given
 * text, which is lowercased once at construction.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

final class ContainsFilter implements NodeFilter {
   private final String lowerCaseText;
   private String text;

   ContainsFilter(AbstractSessionFrame frame, String text) {
      super();
      this.text = text;
      // The frame is only checked for null and is not kept.
      Objects.requireNonNull(frame);
      // A null text throws here, at construction.
      this.lowerCaseText = this.text.toLowerCase();
   }

   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      if (node.toString().toLowerCase().indexOf(this.lowerCaseText) >= 0) {
         return true;
      } else {
         return false;
      }
   }
}
