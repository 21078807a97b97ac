/*
 * A named group of rewrite rules with an active flag and a host list that limits which proxy
 * events the group applies to. An empty host list matches every request and response. Otherwise,
 * requests and responses are checked against the locations through different LocationMatcher
 * calls. copy produces a copy that owns a copied host list and a copy of each rule.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationList;
import com.xk72.common.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.eclipse.jdt.annotation.NonNull;

@Data
public class RewriteSet implements Cloneable {
    private boolean active;
    private String name;
    private LocationList hosts = new LocationList();
    private @NonNull List<RewriteRule> rules = new ArrayList<>();

    public final boolean matchesRequest(ProxyEvent event) {
        // No hosts means no restriction, so every request matches.
        if (this.hosts.getLocations().isEmpty()) {
            return true;
        } else {
            return LocationMatcher.matches(event.toLocation(), this.hosts.getLocations());
        }
    }

    public final boolean matchesResponse(ProxyEvent event) {
        if (this.hosts.getLocations().isEmpty()) {
            return true;
        } else {
            // Unlike requests, responses go through matchesExtended, with two extra flags both set
            // to true.
            return LocationMatcher.matchesExtended(event.toLocation(), this.hosts.getLocations(), true, true);
        }
    }

    public final void reset() {
        // reset is passed down to the host list and then to every rule.
        this.hosts.reset();

        for (RewriteRule rule : this.rules) {
            rule.reset();
        }

    }

    public final RewriteSet copy() {
        try {
            // Object.clone copies fields shallowly, so hosts and rules still point at this set's
            // objects until they are replaced below.
            RewriteSet copy = (RewriteSet) this.clone();
            copy.setHosts(copy.getHosts().copy());
            List<RewriteRule> rules = new ArrayList<>(copy.getRules().size());

            for (RewriteRule rule : copy.getRules()) {
                rules.add(rule.copy());
            }

            copy.setRules(rules);

            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the checked
            // exception is only wrapped to satisfy the compiler.
            throw new RuntimeException(e.getMessage());
        }
    }
}
