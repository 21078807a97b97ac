/*
 * Keeps a highlight colour on each model node in step with a category configuration. When a node
 * is added or changed, it builds a host location from the node, asks HostMatcher for a matching
 * category, and stores that category's colour, darkened when darkenMatches is on, as a node
 * property. Only transaction records and path nodes are coloured, and only transaction records can
 * pass a category that has conditions. Listeners sit in a copy-on-write list behind a volatile
 * field: add and remove are synchronized, while notification walks a snapshot without a lock.
 * Replacing the configuration or toggling darkening notifies listeners but does not recolour
 * existing nodes itself.
 */
package com.solsavo.gui.session;

import com.solsavo.config.Category;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.solsavo.config.CategoryCondition;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.util.BeanUtils;
import com.xk72.util.TextMatcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

// Stores the colour of the matching category on each model node.
public class HighlightManager implements DescendantListener {
   /**
    * Never mutated in place; addListener and removeListener swap in a new list, so notifyListeners
    * can iterate without a lock or a ConcurrentModificationException.
    */
   private volatile List<ChangeCallback> listeners = Collections.emptyList();
   /**
    * Null until setConfiguration is first called; applyHighlight reads its categories, so
    * updateNode must not run before then.
    */
   private volatile CategoryConfiguration configuration;
   /**
    * When true, every matched colour is darkened before it is stored.
    */
   private boolean darkenMatches;

   public final void setConfiguration(CategoryConfiguration configuration) {
      // Only the categories are taken from the argument, passed through BeanUtils.cloneAll; the
      // new object is then published through the volatile field.
      CategoryConfiguration copy = new CategoryConfiguration();
      copy.setCategories(BeanUtils.cloneAll(configuration.getCategories()));
      this.configuration = copy;
      this.notifyListeners();
   }

   public final synchronized void addListener(ChangeCallback changeCallback) {
      // Builds a new list one larger than the old one, so a notification already iterating the old
      // list is unaffected. Duplicates are allowed and are each called.
      List<ChangeCallback> newListeners = new ArrayList(this.listeners.size() + 1);
      newListeners.addAll(this.listeners);
      newListeners.add(changeCallback);
      this.listeners = newListeners;
   }

   public final synchronized void removeListener(ChangeCallback changeCallback) {
      // Rebuilds only when the callback is present; remove drops just the first occurrence, so a
      // callback added twice stays registered once.
      if (this.listeners.contains(changeCallback)) {
         List<ChangeCallback> newListeners = new ArrayList(this.listeners);
         newListeners.remove(changeCallback);
         this.listeners = newListeners;
      }

   }

   @Override
   public void modelDescendantRemoved(ModelEvent modelEvent) {
   }

   @Override
   public void modelDescendantAdded(ModelEvent modelEvent) {
      this.updateNode(modelEvent.getSubject());
   }

   @Override
   public void modelDescendantChanged(ModelEvent modelEvent) {
      // Added events colour the event's subject, while changed events colour the event's source.
      this.updateNode((ModelNode2)modelEvent.getSource());
   }

   public final void updateNode(ModelNode2 node) {
      // Read once into a local, so one node is judged against a single configuration even if
      // setConfiguration runs at the same time.
      CategoryConfiguration configuration = this.configuration;
      if (node instanceof TransactionRecord) {
         TransactionRecord transactionRecord = (TransactionRecord)node;
         this.applyHighlight(node, configuration, new Location(transactionRecord.getProtocol(), transactionRecord.getHost(), transactionRecord.getActualPort(), null, null));
      } else if (node instanceof PathNode) {
         PathNode pathNode = (PathNode)node;
         Host2 root = pathNode.getRoot();
         // Path nodes are judged by the scheme, host and resolved port of their root host; nodes
         // of any other type are ignored.
         this.applyHighlight(node, configuration, new Location(root.getScheme(), root.getHost(), root.getResolvedPort(), null, null));
      }

   }

   public final void setDarkenMatches(boolean darkenMatches) {
      if (darkenMatches != this.darkenMatches) {
         this.darkenMatches = darkenMatches;
         this.notifyListeners();
      }

   }

   private void applyHighlight(ModelNode2 node, CategoryConfiguration configuration, Location location) {
      // A category with no conditions passes for any node type, while one with conditions rejects
      // anything that is not a transaction record.
      @Nullable Category category = HostMatcher.findMatch(location, configuration.getCategories(), (candidate) -> {
         // every condition of the category must hold for the node
         for (CategoryCondition condition : candidate.getConditions()) {
            if (!(node instanceof TransactionRecord)) {
               return false;
            }

            try {
               if (condition.getType() == ConditionType.TAG) {
                  boolean negated = condition.isNegated();
                  String pattern = condition.getValue();
                  Collection<String> tags = ((TransactionRecord)node).getConnectionTags();
                  boolean caseSensitive = condition.isCaseSensitive();
                  boolean wholeWord = condition.isMatchWholeValue();
                  boolean regex = condition.isRegex();
                  boolean conditionMatch = false;
                  if (tags != null) {
                     for (String tag : tags) {
                        if (TextMatcher.matches(pattern, tag, caseSensitive, wholeWord, regex)) {
                           conditionMatch = true;
                           break;
                        }
                     }
                  }

                  // negated XOR match must be true: an unnegated condition needs some tag to
                  // match, a negated one needs none. E.g. negated with a matching tag gives
                  // true^true=false, so the category is rejected.
                  if (!(negated ^ conditionMatch)) {
                     return false;
                  }

                  continue;
               }

               boolean negated = condition.isNegated();
               String pattern = condition.getValue();
               TransactionRecord transactionRecord = (TransactionRecord)node;
               String subject;
               switch(condition.getType()) {
               case REQUEST_HEADER:
                  // A missing request header block leaves the subject null, and that null is
                  // passed to TextMatcher as is.
                  subject = transactionRecord.getRequestHeader() != null ? transactionRecord.getRequestHeader().get(condition.getHeaderName()) : null;
                  break;
               case RESPONSE_HEADER:
                  subject = transactionRecord.getResponseHeader() != null ? transactionRecord.getResponseHeader().get(condition.getHeaderName()) : null;
                  break;
               case RESPONSE_CODE:
                  // The status is compared as text, e.g. 404 becomes "404".
                  subject = String.valueOf(transactionRecord.getResponseStatus2());
                  break;
               case REQUEST_METHOD:
                  subject = transactionRecord.getMethod();
                  break;
               default:
                  // Any other condition type is tested against a null subject.
                  subject = null;
               }

               boolean conditionMatch = TextMatcher.matches(pattern, subject, condition.isCaseSensitive(), condition.isMatchWholeValue(), condition.isRegex());
               if (!(negated ^ conditionMatch)) {
                  return false;
               }
            } catch (NullPointerException e) {
               return false;
            }
         }

         return true;
      });
      Color oldColor = (Color)node.getProperty("HighlightManager.Color");
      Color newColor = category == null ? null : category.getColor();
      // Darkening is applied before the comparison, so toggling it changes the stored colour on
      // the node's next update.
      if (this.darkenMatches) {
         newColor = darken(newColor);
      }

      // Writes only when the colour differs; a node that matches no category gets null.
      if (!Objects.equals(oldColor, newColor)) {
         node.setProperty("HighlightManager.Color", newColor, true);
      }

   }

   @Nullable
   public static Color darken(@Nullable Color color) {
      return color == null ? null : color.darker().darker();
   }

   private void notifyListeners() {
      // Callbacks run on the caller's thread, over the list as it stood when the loop began.
      for (ChangeCallback cc : this.listeners) {
         cc.onChange();
      }

   }
}
