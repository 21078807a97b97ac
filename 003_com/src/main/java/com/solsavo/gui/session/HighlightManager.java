/*
 * Colours session tree nodes by testing them against a category configuration and storing the
 * resulting colour as a node attribute. As a tree listener it re-evaluates nodes when they are
 * added or changed. applyHighlight asks HostMatcher for a category whose location and conditions
 * match, then writes that category's colour, darkened twice when darkened is set. Listeners live
 * in a copy-on-write list and are notified when the configuration or the darkening changes.
 */
package com.solsavo.gui.session;

import com.solsavo.config.Category;
import com.solsavo.config.CategoryCondition;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.solsavo.model.HostNode;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode;
import com.solsavo.model.ModelTreeListener;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.ResourceNode;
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

public class HighlightManager implements ModelTreeListener {
    /**
     * Replaced as a whole by the synchronized add and remove methods and never modified after it
     * is published, so notifyListeners can iterate without locking.
     */
    private volatile List<HighlightListener> listeners = Collections.emptyList();
    /**
     * Volatile so that highlight, which reads it once into a local, sees the latest published
     * configuration from any thread.
     */
    private volatile CategoryConfiguration configuration;
    private boolean darkened;

    /**
     * @param configuration new value of this.configuration
     */
    public final void setConfiguration(final CategoryConfiguration configuration) {
        final CategoryConfiguration configuration2;

        (configuration2 = new CategoryConfiguration()).setCategories(BeanUtils.cloneAll(configuration.getCategories()));

        // A new configuration holding the result of BeanUtils.cloneAll is published, not the
        // caller's object.
        this.configuration = configuration2;

        notifyListeners();
    }

    public final synchronized void addListener(final HighlightListener listener) {
        final List<HighlightListener> listeners;

        (listeners = new ArrayList<HighlightListener>(this.listeners.size() + 1)).addAll(this.listeners);
        listeners.add(listener);
        this.listeners = listeners;
    }

    public final synchronized void removeListener(final HighlightListener listener) {
        // Removing a listener that is not registered leaves the list object untouched.
        if (this.listeners.contains(listener)) {
            final List<HighlightListener> listeners;

            (listeners = new ArrayList<HighlightListener>(this.listeners)).remove(listener);
            this.listeners = listeners;
        }
    }

    @Override
    public void modelDescendantRemoved(final ModelEvent event) {
    }

    @Override
    public void modelDescendantAdded(final ModelEvent event) {
        this.highlight(event.getSubject());
    }

    @Override
    public void modelDescendantChanged(final ModelEvent event) {
        // Change events use the event source as the node, while add events use the event subject.
        this.highlight((ModelNode) event.getSource());
    }

    public final void highlight(final ModelNode node) {
        final CategoryConfiguration configuration;

        // Read once, so a whole pass uses one configuration even if setConfiguration runs at the
        // same time.
        configuration = this.configuration;

        if (node instanceof RecordedTransaction) {
            final Location location;
            final RecordedTransaction transaction;

            transaction = (RecordedTransaction) node;
            // The last two arguments are null, so only protocol, host and port take part in the
            // location match.
            location = new Location(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), null, null);

            applyHighlight(node, configuration, location);
        } else if (node instanceof ResourceNode) {
            final Location location;
            final HostNode host;

            host = ((ResourceNode) node).findHostNode();
            // Resource nodes take their location from their enclosing host node.
            location = new Location(host.getProtocol(), host.getHost(), host.getLocationPort(), null, null);

            applyHighlight(node, configuration, location);
        }
    }

    /**
     * @param darkened new value of this.darkened
     */
    public final void setDarkened(final boolean darkened) {
        // Setting the same value again is a no-op, so listeners are not notified for nothing.
        if (darkened != this.darkened) {
            this.darkened = darkened;

            notifyListeners();
        }
    }

    private void applyHighlight(final ModelNode node, final CategoryConfiguration configuration, final Location location) {
        final Category highlight;
        final Color color;

        // The lambda accepts a category only if every one of its conditions holds; a category with
        // no conditions passes for any node.
        highlight = HostMatcher.findMatch(location, configuration.getCategories(), category -> {
                for (CategoryCondition condition : category.getConditions()) {
                    // Conditions can only be tested on transactions, so a resource node fails any
                    // category that has at least one condition.
                    if (node instanceof RecordedTransaction == false) {
                        return false;
                    }

                    try {
                        if (condition.getType() == ConditionType.TAG) {
                            final boolean negated;
                            final String value;
                            final Collection<String> labels;
                            boolean found;

                            negated = condition.isNegated();
                            value = condition.getValue();
                            labels = ((RecordedTransaction) node).getLabels();

                            // any label matching the condition counts as a match
                            found = false;
                            if (labels != null) {
                                for (String label : labels) {
                                    // For example, with TAG value api and labels [web, api], found
                                    // becomes true at the second label and the loop stops.
                                    if (TextMatcher.matches(value, label, condition.isWildcard(), condition.isActive(), condition.isIgnoreCase())) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            
                            // XOR applies the negation. A label found with no negation passes, and
                            // no label found with negation passes; the other two combinations
                            // reject the category.
                            if (negated ^ found) {
                                continue;
                            } else {
                                return false;
                            }
                        } else {
                            final boolean negated;
                            final String value;
                            final String testValue;

                            negated = condition.isNegated();
                            value = condition.getValue();

                            switch (condition.getType()) {
                                case REQUEST_HEADER:
                                    testValue = ((RecordedTransaction)node).getRequestHeader() != null ? ((RecordedTransaction)node).getRequestHeader().get(condition.getKey()) : null;

                                    break;
                                case REQUEST_METHOD:
                                    testValue = ((RecordedTransaction)node).getMethod();

                                    break;
                                case RESPONSE_CODE:
                                    // The status is compared as text, so 404 becomes "404".
                                    testValue = String.valueOf(((RecordedTransaction)node).getResponseStatus2());

                                    break;
                                case RESPONSE_HEADER:
                                    testValue = ((RecordedTransaction)node).getResponseHeader() != null ? ((RecordedTransaction)node).getResponseHeader().get(condition.getKey()) : null;

                                    break;
                                default:
                                    // Any other condition type tests a null value against the
                                    // pattern.
                                    testValue = null;

                                    break;
                            }

                            if (negated ^ TextMatcher.matches(value, testValue, condition.isWildcard(), condition.isActive(), condition.isIgnoreCase())) {
                                continue;
                            } else {
                                return false;
                            }
                        }
                    } catch (final NullPointerException x) {
                        // A NullPointerException while reading the transaction makes this category
                        // fail instead of aborting the whole match.
                        return false;
                    }
                }

                return true;
        });

        // The stored colour is read so that the attribute is written only when the new colour
        // differs.
        color = (Color) node.getAttribute("HighlightManager.Color");

        // With no matching category the colour is null, which replaces any earlier highlight.
        Color highlightColor = highlight == null ? null : highlight.getColor();
        if (darkened) {
            highlightColor = darken(highlightColor);
        }

        if (!Objects.equals(color, highlightColor)) {
            node.setAttribute("HighlightManager.Color", highlightColor, true);
        }
    }

    public static @Nullable
    Color darken(final @Nullable Color highlight) {
        if (highlight == null) {
            return null;
        }

        // Color.darker scales each RGB channel by 0.7 and keeps alpha, so two steps give about
        // 0.49; for example, 200 becomes 140 and then 98.
        return highlight.darker().darker();
    }

    private void notifyListeners() {
        // Iterates whichever snapshot is current, so a listener added during this loop is not
        // called this round.
        for (final HighlightListener listener : this.listeners) {
            listener.onHighlightsChanged();
        }
    }
}
