/*
 * Holds the location pattern configuration and decides whether a host or a transaction matches it.
 * setConfiguration stores a copy of the given configuration and then calls refresh on every
 * registered Refreshable, so dependents filter again against the new patterns. Listeners can only
 * be added, and the list is replaced rather than changed in place.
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

public class SessionFilterModel {
   private volatile LocationPatternConfiguration config = new LocationPatternConfiguration();
   private volatile List<Refreshable> listeners = Collections.emptyList();

   public final void setConfiguration(LocationPatternConfiguration configuration) {
      synchronized(this.config) {
         // Because a copy is stored, later edits to the caller's configuration object leave the
         // patterns in use unchanged until setConfiguration is called again.
         this.config = configuration.copy();
      }

      for(Refreshable listener : this.listeners) {
         listener.refresh();
      }

   }

   public final boolean matchesHost(Host2 host) {
      // A non-null result from HostMatcher.findMatch means at least one pattern matched; here the
      // location uses the host's scheme, host name and resolved port.
      return HostMatcher.findMatch(new Location(host.getScheme(), host.getHost(), host.getResolvedPort(), null, null), this.config.getLocationPatterns(), true) != null;
   }

   public final boolean matchesLocation(TransactionRecord transaction) {
      return HostMatcher.findMatch(new Location(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), null, null), this.config.getLocationPatterns(), true) != null;
   }

   // Copy-on-write so that iteration in setConfiguration needs no lock.
   public final void addListener(Refreshable listener) {
      synchronized(this) {
         List list;
         (list = new ArrayList<>(this.listeners.size() + 1)).addAll(this.listeners);
         list.add(listener);
         this.listeners = list;
      }
   }
}
