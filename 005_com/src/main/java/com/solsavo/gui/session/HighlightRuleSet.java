/*
 * Keeps a private copy of a location pattern configuration and answers whether a node's protocol,
 * host and port match any configured location. Listeners are told after each replacement of the
 * configuration. The listener list is copy-on-write, so notification always walks a list that
 * nobody mutates.
 */
package com.solsavo.gui.session;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Http2Capable;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds its own copy of LocationPatternConfiguration and tells whether a protocol, host and port fall under
 * any of them.
 */
public class HighlightRuleSet {

  private volatile LocationPatternConfiguration config = new LocationPatternConfiguration();
  private volatile List<RuleSetListener> listeners = Collections.emptyList();

  public final void setConfig(LocationPatternConfiguration config) {
    synchronized (this.config) {
      // Copying means later edits to the caller's configuration do not change matching until
      // setConfig is called again.
      this.config = config.copy();
    }
    for (RuleSetListener listener : this.listeners) {
      listener.changed();
    }
  }

  public final boolean matchesEntry(final Http2Capable entry) {
    // The volatile field is read once, so one call matches against a single configuration even if
    // setConfig runs at the same time.
    LocationPatternConfiguration config = this.config;
    Location location = new Location(entry.getProtocol(), entry.getHost(), entry.getPort(), null, null);
    return HostMatcher.findMatch(location, config.getLocations(), true) != null;
  }

  public final boolean matchesRequest(final TransactionRecord entry) {
    LocationPatternConfiguration config = this.config;
    // Requests are matched on their actual port, while HTTP/2-capable entries use getPort.
    Location location = new Location(entry.getProtocol(), entry.getHost(), entry.getActualPort(), null, null);
    return HostMatcher.findMatch(location, config.getLocations(), true) != null;
  }

  public final void addListener(RuleSetListener listener) {
    synchronized (this) {
      // A new list replaces the old one instead of being modified, so a setConfig loop that is
      // already running keeps its own snapshot.
      List<RuleSetListener> actionListeners = new ArrayList<RuleSetListener>(this.listeners.size() + 1);
      actionListeners.addAll(this.listeners);
      actionListeners.add(listener);
      this.listeners = actionListeners;
    }
  }

}
