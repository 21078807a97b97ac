/*
 * Node filter that accepts a node when the case-insensitive regular expression is found anywhere
 * in the node's toString text.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;

import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class RegexFilter implements NodeFilter {
   private final Pattern pattern;
   private String regex;

   RegexFilter(AbstractSessionFrame frame, String regex) {
      this.regex = regex;
      Objects.requireNonNull(frame);
      // 2 = Pattern.CASE_INSENSITIVE
      this.pattern = Pattern.compile(this.regex, 2);
   }

   @Override
   public final boolean matches(@NonNull ModelNode2 node) {
      // find() rather than matches(), so "err" accepts a node whose text is "Server Error".
      return this.pattern.matcher(node.toString()).find();
   }
}
