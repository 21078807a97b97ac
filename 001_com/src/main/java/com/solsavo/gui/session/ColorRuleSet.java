/*
 * Answers whether a host, or the protocol, host and port of a recorded transaction, matches any
 * location pattern of the current configuration. The location is built from scheme, host name and
 * port only. Replacing the configuration calls onChange on every listener registered so far.
 * addListener replaces the listener list rather than editing it, so setConfig iterates whatever
 * list was current when it read the field.
 */
package com.solsavo.gui.session;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.model.Host2;
import com.solsavo.model.TransactionRecord;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorRuleSet {
    private volatile LocationPatternConfiguration set;
    private volatile List<ConfigListener> listeners;

    public ColorRuleSet() {
        this.set = new LocationPatternConfiguration();
        this.listeners = Collections.emptyList();
    }

    public final void setConfig(LocationPatternConfiguration set) {
        synchronized (this.set) {
            this.set = set.copy();
        }
        for (ConfigListener listener : this.listeners) listener.onChange();
    }

    public final boolean matchesRequest(Host2 host) {
        return (HostMatcher.findMatch(
                new Location(host.getScheme(), host.getHostName(), host.getLocationPort(), null, null), this.set.getLocationPatterns(), true) != null);
    }

    public final boolean matchesTransaction(TransactionRecord exchange) {
        return (HostMatcher.findMatch(
                new Location(exchange.getProtocol(), exchange.getHost(), exchange.getActualPort(), null, null), this.set.getLocationPatterns(), true) != null);
    }

    public final void addListener(ConfigListener listener) {
        synchronized (this) {
            // A new list one slot larger is built and then published through the volatile field,
            // so a notification loop already running keeps its old list untouched.
            List<ConfigListener> listeners = new ArrayList<ConfigListener>(this.listeners.size() + 1);
            listeners.addAll(this.listeners);
            listeners.add(listener);
            this.listeners = listeners;
        }
    }
}
