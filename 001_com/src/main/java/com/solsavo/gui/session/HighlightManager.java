/*
 * Keeps a highlight color on each recorded exchange and path in the model, recomputed whenever a
 * descendant is added or changed; removals do nothing. The color comes from a category whose
 * location pattern matches the node's scheme, host and port and whose conditions all pass. It is
 * stored as the node property "HighlightManager.Color". setConfiguration installs new categories
 * and then calls refresh on each registered Refreshable. That list is replaced, never edited, by
 * addListener and removeListener.
 */
package com.solsavo.gui.session;

import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.solsavo.config.Category;
import com.solsavo.config.CategoryCondition;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Path2;
import com.solsavo.model.RecordedExchange;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.util.DeepCopy;
import com.xk72.util.StringMatcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class HighlightManager implements DescendantListener {
	private volatile List<Refreshable> listeners;
	private volatile CategoryConfiguration configuration;
	
	public HighlightManager() {
		this.listeners = Collections.emptyList();
	}
	
	public final void setConfiguration(CategoryConfiguration config) {
		// Only the categories are carried into the new configuration; any other setting of the
		// argument keeps the defaults of a new object.
		CategoryConfiguration configuration = new CategoryConfiguration();
		configuration.setCategories(DeepCopy.copy(config.getCategories()));
		this.configuration = configuration;
		for (Refreshable listener : this.listeners) {
			listener.refresh();
		}
	}
	
	public final void addListener(Refreshable listener) {
		synchronized (this) {
			List<Refreshable> listeners = new ArrayList<Refreshable>(this.listeners.size() + 1);
			listeners.addAll(this.listeners);
			listeners.add(listener);
			this.listeners = listeners;
		}
	}
	
	public final void removeListener(Refreshable listener) {
		synchronized (this) {
			if (this.listeners.contains(listener)) {
				List<Refreshable> listeners = new ArrayList<Refreshable>(this.listeners);
				listeners.remove(listener);
				this.listeners = listeners;
			}
		}
	}
	
	@Override
	public void modelDescendantRemoved(ModelEvent e) {
	}

	@Override
	public void modelDescendantAdded(ModelEvent e) {
		this.updateHighlight(e.getSubject());
	}

	@Override
	public void modelDescendantChanged(ModelEvent e) {
		this.updateHighlight((ModelNode2) e.getSource());
	}
	
	public final void updateHighlight(ModelNode2 node) {
		// Read once into a local so one match uses a single configuration even if setConfiguration
		// runs meanwhile.
		CategoryConfiguration config = this.configuration;
		
		// Exchanges are located by protocol, host and actual port, and paths by the host found
		// above them; other node types keep whatever color they have.
		if (node instanceof RecordedExchange) {
			RecordedExchange exchange = (RecordedExchange) node;
			this.applyHighlight(node, config, new Location(exchange.getProtocol(), exchange.getHost(), exchange.getActualPort(), null, null));
		} else if (node instanceof Path2) {
			Host2 host = ((Path2) node).findHost();
			this.applyHighlight(node, config, new Location(host.getScheme(), host.getHostName(), host.getLocationPort(), null, null));
		}
	}
	
	private void applyHighlight(final ModelNode2 node, CategoryConfiguration config, Location location) {
		// With no matching category the color is null, which clears an earlier highlight through
		// the comparison below.
		Category coloredSet = LocationMatcher.findMatching(location, config.getCategories(),
				candidate -> matchesConditions(node, candidate));
		
		Color oldColor = (Color) node.getProperty("HighlightManager.Color");
		Color color = (coloredSet == null ? null : coloredSet.getColor());
		
		// The property is written only when the color actually changes.
		if (!Objects.equals(oldColor, color)) {
			node.setProperty("HighlightManager.Color", color, true);
		}
	}
	
	/**
	 * A category applies only if every condition passes. With no conditions any node passes, but a
	 * single condition fails every node that is not a recorded exchange. Example: a TAG condition
	 * "api" passes when some tag matches it or, when negated, only when no tag does.
	 */
	private boolean matchesConditions(ModelNode2 node, Category category) {
		for (CategoryCondition condition : category.getConditions()) {
			if (node instanceof RecordedExchange) {
				try {
					if (condition.getConditionType() == ConditionType.TAG) {
						boolean negated = condition.isNegated();
						Collection tags = ((RecordedExchange) node).getTags();
						boolean tagMatched = false;
						if (tags != null) {
							for (Object tag : tags) {
								if (StringMatcher.matches(condition.getValue(), (String) tag, condition.isRegex(), condition.isEnabled(), condition.isCaseSensitive())) {
									tagMatched = true;
									break;
								}
							}
						}
						
						if (negated ^ tagMatched) {
							continue;
						} else {
							return false;
						}
					} else {
						String expectedValue = null;
						
						switch (condition.getConditionType()) {
							case REQUEST_METHOD: {
								expectedValue = ((RecordedExchange) node).getMethod();
								break;
							}
							case RESPONSE_CODE: {
								// The status becomes its decimal text, so a condition value of 404
								// is compared as a string.
								expectedValue = String.valueOf(((RecordedExchange) node).getHttpStatus());
								break;
							}
							case REQUEST_HEADER: {
								// A missing header set leaves the value null for StringMatcher to
								// compare.
								if (((RecordedExchange) node).getRequestHeader() != null) {
									expectedValue = ((RecordedExchange) node).getRequestHeader().get(condition.getHeaderName());
								}
								break;
							}
							case RESPONSE_HEADER: {
								if (((RecordedExchange) node).getResponseHeader() != null) {
									expectedValue = ((RecordedExchange) node).getResponseHeader().get(condition.getHeaderName());
								}
								break;
							}
						}
						if (condition.isNegated() ^ StringMatcher.matches(condition.getValue(), expectedValue, condition.isRegex(), condition.isEnabled(), condition.isCaseSensitive())) {
							continue;
						} else { // failed
							return false;
						}
					}
				} catch (NullPointerException ex) {
					// A null met while checking counts as failure and rejects the whole category.
					return false;
				}
			} else {
				return false; // not an exchange
			}
		}
		return true; // all rules passed
	}
}
