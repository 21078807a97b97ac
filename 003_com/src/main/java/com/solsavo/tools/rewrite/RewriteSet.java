/*
 * Groups rewrite rules with an active flag, a name and the host patterns they apply to. It answers
 * whether a proxy event falls under those hosts, prepares its data after loading, and makes deep
 * copies for editing.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatternConfiguration;
import com.xk72.common.net.HostMatcher;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.eclipse.jdt.annotation.NonNull;

@Data
public class RewriteSet implements Cloneable {

    private boolean active;
    private String name;
    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();
    private @NonNull List<RewriteRule> rules = new ArrayList<>();

    /**
     * A set with no host patterns applies to every event.
     */
    public final boolean matchesEvent(ProxyEvent proxyEvent) {
        if (hosts.getLocationPatterns().isEmpty()) {
            return true;
        }
        return HostMatcher.matches(proxyEvent.toLocation(), hosts.getLocationPatterns());
    }

    /**
     * This works like matchesEvent but passes two true flags to HostMatcher; an empty pattern list
     * still matches everything.
     */
    public final boolean matchesEventRegex(ProxyEvent proxyEvent) {
        if (hosts.getLocationPatterns().isEmpty()) {
            return true;
        }
        return HostMatcher.matches(proxyEvent.toLocation(), hosts.getLocationPatterns(), true, true);
    }

    /**
     * Called from RewriteConfiguration.init, it drops incomplete host entries and then fills in
     * default values on every rule.
     */
    public final void compile() {
        hosts.removeIncomplete();
        for (RewriteRule rr : rules) {
            rr.initDefaults();
        }
    }

    /**
     * clone is shallow, so the hosts and each rule are replaced with their own copies, and editing
     * the copy leaves the original untouched.
     */
    public final RewriteSet copy() {
        try {
            RewriteSet set = (RewriteSet) clone();
            set.setHosts(set.getHosts().copy());
            List<RewriteRule> rules = new ArrayList<>(set.getRules().size());
            for (RewriteRule rule : set.getRules()) {
                rules.add(rule.copy());
            }
            set.setRules(rules);
            return set;
        } catch (CloneNotSupportedException cne) {
            // The class implements Cloneable, so this branch is not expected to be reached; it
            // turns the checked exception into an unchecked one.
            throw new RuntimeException(cne.getMessage());
        }
    }

}
