/*
 * Colours model nodes by the first category rule whose location and conditions match. It listens
 * for nodes being added or changed. For each transaction record or HTTP/2 node, it builds a
 * location, looks up a rule, and stores the rule's colour, darkened when requested, as a node
 * property. Listeners are told when the rules or the darkened mode change. Nodes already coloured
 * are not recoloured by those changes.
 */
package com.solsavo.gui.session;

import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.solsavo.config.CategoryCondition;
import com.solsavo.config.Category;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Http2Capable;
import com.solsavo.model.Http2Node;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode2;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;
import com.xk72.util.BeanUtils;
import com.xk72.util.StringMatcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class SessionHighlighter implements ModelListener {

  private volatile CategoryConfiguration configuration;
  private volatile List<HighlightListener> listeners = Collections.emptyList();

  private boolean darkened;

  public final void setConfiguration(CategoryConfiguration config) {
    CategoryConfiguration c = new CategoryConfiguration();
    // The rules are cloned into a fresh configuration, so the caller's later edits do not affect
    // highlighting until this is called again.
    c.setRules(BeanUtils.cloneAll(config.getRules()));
    this.configuration = c;
    notifyListeners();
  }

  public final void addListener(HighlightListener listener) {
    synchronized (this) {
      // The listener list is copy-on-write. notifyListeners iterates a list that is never
      // modified, so listeners can be added or removed during notification.
      List<HighlightListener> actionListeners = new ArrayList<HighlightListener>(this.listeners.size() + 1);
      actionListeners.addAll(this.listeners);
      actionListeners.add(listener);
      this.listeners = actionListeners;
    }
  }

  public final void removeListener(HighlightListener listener) {
    synchronized (this) {
      // Removing a listener that is not registered does nothing and leaves the list unchanged.
      if (this.listeners.contains(listener)) {
        List<HighlightListener> actionListeners = new ArrayList<HighlightListener>(this.listeners);
        actionListeners.remove(listener);
        this.listeners = actionListeners;
      }
    }
  }

  @Override
  public void modelDescendantRemoved(ModelEvent e) {
  }

  @Override
  public void modelDescendantAdded(ModelEvent e) {
    final ModelNode2 node = e.getSubject();
    highlightNode(node);
  }

  @Override
  public void modelDescendantChanged(final ModelEvent e) {
    final ModelNode2 node = (ModelNode2) e.getSource();
    highlightNode(node);
  }

  public final void highlightNode(final ModelNode2 node) {
    // The configuration is read once, so one node is checked against a single rule set.
    final CategoryConfiguration category = this.configuration;
    // Only transaction records and HTTP/2 nodes are coloured. Other node types keep whatever
    // colour property they already have.
    if (node instanceof TransactionRecord) {
      final TransactionRecord entry = (TransactionRecord) node;
      final Location target = new Location(entry.getProtocol(), entry.getHost(), entry.getActualPort(), null, null);
      applyHighlight(node, category, target);
    }
    else if(node instanceof Http2Node) {
      final Http2Capable h2Capable = ((Http2Node)node).getHttp2Capable();
      final Location target = new Location(h2Capable.getProtocol(), h2Capable.getHost(), h2Capable.getPort(), null, null);
      applyHighlight(node, category, target);
    }
  }

  public final void setDarkened(boolean darkened) {
    if (darkened != this.darkened) {
      this.darkened = darkened;
      // Listeners are told only on a real change, so setting the same value twice notifies once.
      notifyListeners();
    }
  }

  private void applyHighlight(final ModelNode2 node, final CategoryConfiguration category, final Location target) {
    // a rule applies only when all of its conditions hold
    final Category rule = HostMatcher.findMatch(target, category.getRules(), candidate -> {
        for (final CategoryCondition condition : candidate.getConditions()) {
          try {
            // Only transaction records can satisfy a condition. An HTTP/2 node matches only rules
            // that have no conditions, because then the loop never runs and true is returned.
            if (!(node instanceof TransactionRecord))
              return false;

            if (condition.getType() == ConditionType.TAG) {
              final Collection<?> tags = ((TransactionRecord) node).getTags();
              boolean tagMatched = false;
              if (tags != null) {
                for (final Object tag : tags) {
                  if (StringMatcher.matches(condition.getValue(), (String) tag, condition.isCaseSensitive(), condition.isRegex(), condition.isWholeWord())) {
                    tagMatched = true;
                    break;
                  }
                }
              }
              // XOR with the negation flag means a plain condition passes when a tag matches, and
              // a negated condition passes when no tag matches.
              if (condition.isNegated() ^ tagMatched)
                continue;
              return false;
            }

            final boolean negated = condition.isNegated();

            final String value = condition.getValue();
            final TransactionRecord entry = (TransactionRecord) node;
            String basis = null;
            // Condition types not listed here leave basis null, and it is then compared as null.
            switch (condition.getType()) {
              case REQUEST_METHOD:
                basis = entry.getMethod();
                break;
              case RESPONSE_CODE:
                basis = String.valueOf(entry.getResponseStatus2());
                break;
              case REQUEST_HEADER:
                if (entry.getRequestHeader() != null)
                  basis = entry.getRequestHeader().get(condition.getName());
                break;
              case RESPONSE_HEADER:
                if (entry.getResponseHeader() != null)
                  basis = entry.getResponseHeader().get(condition.getName());
                break;
            }
            // For example, a negated REQUEST_METHOD condition with value "GET" and method "POST"
            // gives true XOR false, so it passes.
            if (negated ^ StringMatcher.matches(value, basis, condition.isCaseSensitive(), condition.isRegex(), condition.isWholeWord()))
              continue;
            return false;
          } catch (NullPointerException ex) {
            return false;
          }
        }
        return true;
    });

    final Color oldColour = (Color) node.getProperty("HighlightManager.Color");
    Color color = rule == null ? null : rule.getColor();
    if (darkened)
      color = darken(color);
    // The property is written only when the colour actually changes. That includes a change to or
    // from null when a rule stops or starts matching.
    if (!Objects.equals(oldColour, color))
      node.putProperty("HighlightManager.Color", color, true);
  }

  public static @Nullable Color darken(final @Nullable Color color) {
    // Applying darker twice gives a stronger darkening than one step, and a missing colour stays
    // null.
    return color == null ? null : color.darker().darker();
  }

  private void notifyListeners() {
    for (final HighlightListener listener : this.listeners) {
      listener.highlightsChanged();
    }
  }

}
