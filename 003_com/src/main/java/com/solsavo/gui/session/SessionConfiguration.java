package com.solsavo.gui.session;

import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.model.Host2;
import com.solsavo.model.TransactionRecord;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the location patterns that hosts and transactions are matched against, and notifies
 * listeners when they are replaced.
 */
public class SessionConfiguration {
	private volatile LocationPatternConfiguration configuration = new LocationPatternConfiguration();
	private volatile List<ConfigChangedListener> listeners = Collections.emptyList();

	public final void setConfiguration(LocationPatternConfiguration configuration) {
		synchronized (this.configuration) {
			// A copy is stored, so later changes to the caller's object do not affect matching.
			this.configuration = configuration.copy();
		}

		// Listeners run on the caller's thread, after the new configuration is in place. The list
		// read here is a snapshot that addListener and removeListener never mutate.
		for (ConfigChangedListener c : listeners) {
			c.configChanged();
		}
	}

	public final boolean matchesLocation(Host2 node) {
		Location f = new Location(node.getProtocol(), node.getHost(), node.getLocationPort(), null, null);
		// Matches on protocol, host and location port only; the last two Location arguments are
		// null.
		return HostMatcher.findMatch(f, configuration.getLocationPatterns(), true) != null;
	}

	public final boolean matchesLocation(TransactionRecord transaction) {
		// Uses the transaction's actual port rather than a location port.
		Location l = new Location(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), null,
				null);
		return HostMatcher.findMatch(l, configuration.getLocationPatterns(), true) != null;
	}

	public final void addListener(ConfigChangedListener listener) {
		synchronized (this) {
			// copy-on-write, so a running iteration over the old list is not disturbed
			List<ConfigChangedListener> newList = new ArrayList<>(listeners.size() + 1);
			newList.addAll(listeners);
			newList.add(listener);

			listeners = newList;
		}
	}

	public final void removeListener(ConfigChangedListener listener) {
		synchronized (this) {
			List<ConfigChangedListener> newList = new ArrayList<>(listeners);
			newList.remove(listener);

			listeners = newList;
		}
	}
}
